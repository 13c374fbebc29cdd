/*
 * Mutable license record; Lombok generates its accessors, equals, hashCode and toString, and the
 * defaults describe an expired, invalid license with no user, expiry date or organization.
 */
package com.pelterix.guiproj.util.license;

import java.util.Date;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
@Setter
public final class NachaTechLicense {
    private boolean expired = true;
    private LicenseType type = LicenseType.INVALID;
    private Optional<String> user = Optional.empty();
    private Optional<Date> expiryDate = Optional.empty();
    public Optional<String> organization = Optional.empty();
    /**
     * Starts enabled, unlike the other defaults.
     */
    private boolean csv2achEnabled = true;
}
