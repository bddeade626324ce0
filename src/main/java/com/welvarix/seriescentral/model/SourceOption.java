package com.welvarix.seriescentral.model;

import org.json.JSONObject;

public final class SourceOption implements Comparable<SourceOption> {
    public String url = "";

    public static SourceOption fromJson(JSONObject object, int index) { throw new UnsupportedOperationException(); }

    public boolean matchesProfile(String profile) { throw new UnsupportedOperationException(); }

    @Override
    public int compareTo(SourceOption other) { throw new UnsupportedOperationException(); }
}
