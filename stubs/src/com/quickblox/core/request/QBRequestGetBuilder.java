// Stand-in for the QuickBlox Android SDK 3.x QBRequestGetBuilder: filter rules and paging, sent as query parameters
// ("field=value" for eq, "field[op]=v1,v2" otherwise, plus skip and limit).
package com.quickblox.core.request;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class QBRequestGetBuilder {
    private final List<String[]> rules = new ArrayList<>();
    private int skip = 0;
    private int limit = 100;

    public QBRequestGetBuilder addRule(String field, String operator, Object value) {
        rules.add(new String[]{field, operator, String.valueOf(value)});
        return this;
    }

    public QBRequestGetBuilder in(String field, Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            if (sb.length() > 0) sb.append(',');
            sb.append(v);
        }
        return addRule(field, "in", sb.toString());
    }

    public QBRequestGetBuilder setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public QBRequestGetBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    public String toQuery() {
        StringBuilder sb = new StringBuilder("skip=" + skip + "&limit=" + limit);
        try {
            for (String[] r : rules) {
                String key = "eq".equals(r[1]) ? r[0] : r[0] + "[" + r[1] + "]";
                sb.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(r[2], "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
