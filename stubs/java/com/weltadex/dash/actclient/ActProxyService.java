/*
 * Stand-in for the vendor engine's proxy service (see ActAPI): only the device id that it derives
 * from the device's id and the product code.
 */
package com.weltadex.dash.actclient;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ActProxyService {

    /**
     * The same device and product always give the same id.
     */
    public static String getCodecId(String androidId, String productCode) {
        return UUID.nameUUIDFromBytes((androidId + ":" + productCode).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
