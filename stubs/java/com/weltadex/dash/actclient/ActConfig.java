/*
 * Stand-in for the vendor engine's settings record (see ActAPI), filled by ActAPI.getActConfig from
 * the "config" object of the engine's data file. Values are in seconds and counts.
 */
package com.weltadex.dash.actclient;

public class ActConfig {

    public int token_validation_interval;
    public int failed_token_validation_attempt_threshold;
    public int failed_token_validation_attempt_interval;
}
