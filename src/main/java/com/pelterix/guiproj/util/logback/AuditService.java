/*
 * Writes info-level audit entries tagged with an AUDIT marker, only when the license service
 * reports audit logging as present and true. The user comes from the same service, falling back to
 * UNKNOWN USER.
 */
package com.pelterix.guiproj.util.logback;

import com.pelterix.guiproj.util.license.LicenseService;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

@Slf4j
public class AuditService {

    public static void auditChange(String auditMessage) {
        // isPresent guards get, so an empty flag skips logging instead of throwing.
        if (LicenseService.getInstance().getAuditLoggingEnabled().isPresent() && LicenseService.getInstance().getAuditLoggingEnabled().get()) {

            Optional<String> userOptional = LicenseService.getInstance().getUser();

            String user = (userOptional.orElse("UNKNOWN USER"));

            Marker AUDIT = MarkerFactory.getMarker("AUDIT");

            log.info(AUDIT, "[{}] {}", user, auditMessage);

        }
    }

    public static void auditChange(String functionalArea, String auditMessage) {
        if (LicenseService.getInstance().getAuditLoggingEnabled().isPresent() && LicenseService.getInstance().getAuditLoggingEnabled().get()) {

            Optional<String> userOptional = LicenseService.getInstance().getUser();

            String user = (userOptional.orElse("UNKNOWN USER"));


            Marker AUDIT = MarkerFactory.getMarker("AUDIT");

            // For example, user admin, area Billing and message Rate changed log as [admin]
            // Billing - Rate changed.
            log.info(AUDIT, "[{}] {} - {}", user, functionalArea, auditMessage);

        }
    }
}
