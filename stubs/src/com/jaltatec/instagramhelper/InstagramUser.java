// Stand-in for the jaltatec InstagramHelper library's user model (not served by any registry): the
// fields the app reads, filled by the stand-in InstagramHelper from what the user entered.
package com.jaltatec.instagramhelper;

public class InstagramUser {
    public final Data data = new Data();

    public static class Data {
        public String id;
        public String username;
        public String fullName;
        public String profilePicture;
        public final Counts counts = new Counts();
    }

    public static class Counts {
        public int followedBy;
        public int follows;
    }
}
