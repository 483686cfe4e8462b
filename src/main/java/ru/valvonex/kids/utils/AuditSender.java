/*
 * A thread that sends one promo's list of audit pixels through AvdStatistics.sendAudits; the mode
 * picks the list and its audit mode.
 */
package ru.valvonex.kids.utils;

import ru.valvonex.client.media.base.AvdStatistics;
import ru.valvonex.kids.model.Promo;

/**
 * Fires a promo's audit pixels, the shown ones or the clicked ones, the way ad audits are sent.
 */
public class AuditSender extends Thread {

    /**
     * PX_AUDIT sends px_audit; any other mode sends px_click_audit.
     */
    public enum Mode {
        PX_AUDIT, PX_CLICK_AUDIT
    }

    private final Promo mPromo;
    private final Mode mMode;

    public AuditSender(Promo promo, Mode mode) {
        mPromo = promo;
        mMode = mode;
    }

    @Override
    public void run() {
        // 0 is the audit mode of a shown ad, -1 that of a click.
        if (mMode == Mode.PX_AUDIT) {
            AvdStatistics.sendAudits(0, mPromo.px_audit);
        } else {
            AvdStatistics.sendAudits(-1, mPromo.px_click_audit);
        }
    }
}
