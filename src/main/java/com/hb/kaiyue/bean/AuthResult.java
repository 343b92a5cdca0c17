/*
 * Reads an Alipay authorization result map: resultStatus is taken as it stands, and result_code is
 * taken from the "key=value&key=value" result string. A null map or a missing result leaves the
 * missing fields null.
 */
package com.hb.kaiyue.bean;

import java.util.Map;

/**
 * 支付宝授权结果: resultStatus, and result_code read out of the result string
 * ("key=value&key=value").
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    /**
     * @param removeBrackets true drops the quotes around the result_code value
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Example: "success=true&result_code=\"200\"" gives "\"200\"", or "200" with
        // removeBrackets; if result_code appears more than once, the last one is kept.
        for (String value : result.split("&")) {
            if (value.startsWith("result_code=")) {
                resultCode = value.substring("result_code=".length());
                // The length check matters: a lone quote both starts and ends with a quote, and
                // substring(1, 0) would throw.
                if (removeBrackets && resultCode.length() >= 2
                        && resultCode.startsWith("\"") && resultCode.endsWith("\"")) {
                    resultCode = resultCode.substring(1, resultCode.length() - 1);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
