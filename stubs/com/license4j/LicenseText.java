// Stand-in for the license4j licensing library, which no registry here serves:
// the signed contents of a licence (owner, dates, features). The stand-in validator
// never accepts a licence, so it never hands one of these out.
package com.license4j;

import java.util.Date;
import java.util.Properties;

public class LicenseText {
    private final Properties fields;
    private final Properties unsignedFields;

    LicenseText(Properties fields, Properties unsignedFields) {
        this.fields = fields;
        this.unsignedFields = unsignedFields;
    }

    public long getLicenseID() {
        return Long.parseLong(fields.getProperty("id", "0"));
    }

    public Long getLicenseGenerationDateTime() {
        String value = fields.getProperty("generated");
        return value == null ? null : Long.valueOf(value);
    }

    public Date getLicenseExpireDate() {
        String value = fields.getProperty("expires");
        return value == null ? null : new Date(Long.parseLong(value));
    }

    public String getUserFullName() {
        return fields.getProperty("name");
    }

    public String getUserEMail() {
        return fields.getProperty("email");
    }

    public String getUserCompany() {
        return fields.getProperty("company");
    }

    public String getCustomSignedFeature(String key) {
        return fields.getProperty("feature." + key);
    }

    public String getCustomUnsignedFeature(String key) {
        return unsignedFields.getProperty(key);
    }
}
