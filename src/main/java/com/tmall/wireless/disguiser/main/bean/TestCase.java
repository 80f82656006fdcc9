package com.tmall.wireless.disguiser.main.bean;

/**
 * One row of the server's suite list ({id, name, c}) or case list (the case fields also carry the
 * mock: api, parameters, mock_body, response_status, response_header).
 */
public class TestCase {
    public String id;
    public String name;
    /** Number of cases in a suite, as text. */
    public String c;
    public String api;
    public String parameters;
    public String mock_body;
    public String response_status;
    public String response_header;
}
