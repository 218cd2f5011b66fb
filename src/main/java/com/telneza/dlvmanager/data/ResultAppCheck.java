package com.telneza.dlvmanager.data;

/**
 * Response carrying a url. code has no getter, so callers read only url and the ResultBase fields.
 */
public class ResultAppCheck extends ResultBase {

    private String code;
    private String url;

    public String getUrl() {
        return url;
    }
}
