/*
 * Callbacks through which the consent fragments report to their hosting activity.
 */
package cards.davno.ui.gdpr;

public interface GDPRActionListener {
    void onConsentResult(boolean consent);
    void onCloseClick();
}
