/*
 * Three logo strings filled by the parser. RPCClient.getIconResponce returns an instance from
 * memory or rebuilds one from the JSON text cached in PrefUtil.
 */
package com.calrarex.pay.pa.dto;

public class ResourceIconResponse {
    private String brand_logo;
    private String right_brand_logo;
    private String full_logo;

    public String getBrand_logo() {
        return brand_logo;
    }

    public String getRight_brand_logo() {
        return right_brand_logo;
    }

    public String getFull_logo() {
        return full_logo;
    }
}
