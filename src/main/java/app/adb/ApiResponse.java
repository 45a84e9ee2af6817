/*
 * Value holder for one license-server reply: an integer code and a JSON body that may be null.
 * Equality and hashing cover both fields, and toString prints them as Response(code=...,
 * json=...).
 */
package app.adb;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ApiResponse {
    public final int code;
    public final JSONObject json;

    public ApiResponse(int i, JSONObject obj) {
code = i;
json = obj;
}

@Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
if (!(obj instanceof ApiResponse)) {
            return false;
        }
        ApiResponse other = (ApiResponse)obj;
        if (code != other.code) return false;
        // Intrinsics.areEqual accepts null on either side, so two replies with the same code and
        // no body are equal.
        if (!Intrinsics.areEqual(json, other.json)) return false;
        return true;
    }

@Override
    public final int hashCode() {
        // Example: code 200 with a null body hashes to 200 * 31 + 0 = 6200.
        int i = (int)Integer.hashCode(code) * 31;
JSONObject jSONObject = json;
        int i2 = i + (jSONObject == null ? 0 : jSONObject.hashCode());
        return i2;
    }

@Override
    public final String toString() {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Response(code=");
sb2.append(code);
sb2.append(", json=");
sb2.append(json);
sb2.append(")");
        return sb2.toString();
    }
}
