/*
 * Builds the ordered list of PriceOption entries for the side menu, each with a key, a title
 * resource or 0, a label resource and an icon. The boolean arguments decide which sub-entries are
 * expanded, whether login or logout appears and whether vouchers are listed. Server settings read
 * through MyApp.appSettings.getConfig() switch further entries on or off. When that config is
 * null, every setting-driven choice falls back to its default: "share" instead of "friend", and no
 * reserve, private-label or tutorial entry.
 */
package app.lists;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.PriceOption;
import com.priberia.buzz_car.prod.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.LocaleUtil;

/*
 * Builds the side menu entries; some entries depend on server settings.
 * */
public abstract class SideMenuItems {

    public static List buildMenuItems(boolean termsExpanded, boolean languageExpanded, boolean isRental, boolean driverSignedIn) {
        List items = new ArrayList();
        // The personal title is attached here only for a signed-in driver; otherwise the login
        // entry inserted at index 0 carries that title, so the title stays on the first entry
        // either way.
        items.add(new PriceOption("ITEM_PERSONAL_INFO", driverSignedIn ? R.string.title_personal : 0, R.string.item_update_profile, R.drawable.ic_user_icon_small));
        items.add(new PriceOption("item_update_payment", 0, R.string.item_update_payment, R.drawable.ic_credit_card_icon_menue));
        items.add(new PriceOption("receipt", 0, R.string.item_receipt, R.drawable.ic_invoice_icon_link_copy_8));
        items.add(new PriceOption("language", 0, R.string.item_language, R.drawable.ic_language));
        if (languageExpanded) {
            String appLanguage = LocaleUtil.getCurrentLanguage();
            // Sub-entries use the four-argument constructor with a boolean and a dot icon, and
            // they follow their parent "language" entry directly; the second key is "en" when the
            // current language is "he", otherwise "he".
            items.add(new PriceOption("", R.string.item_language1, R.drawable.dot, true));
            items.add(new PriceOption(appLanguage.equals("he") ? "en" : "he", R.string.item_language2, R.drawable.dot, true));
        }
        // A value of "1" selects the refer-a-friend entry; any other value, or a null config,
        // selects the plain share entry in the same position.
        if (MyApp.appSettings.getConfig() != null && MyApp.appSettings.getConfig().getSetting("refer_a_friend").equals("1")) {
            items.add(new PriceOption("friend", 0, R.string.item_friend, R.drawable.ic_friend));
        } else {
            items.add(new PriceOption("share", 0, R.string.item_share, R.drawable.ic_share));
        }
        if (!driverSignedIn) {
            // Inserting at index 0 pushes every earlier entry down one place, so "login" always
            // comes first, while "logout" is appended after the share or friend entry.
            items.add(0, new PriceOption("login", R.string.title_personal, R.string.item_login, R.drawable.ic_key));
        } else {
            items.add(new PriceOption("logout", 0, R.string.item_logout, R.drawable.ic_key));
        }
        if (MyApp.appSettings.getConfig() != null && MyApp.appSettings.getConfig().getSetting("show_reserveTLV").equals("1")) {
            items.add(new PriceOption("reserveTlv", R.string.title_actions, R.string.item_future_reservation, R.drawable.ic_calendar));
        }
        if (isRental) {
            items.add(new PriceOption("item_vouchers", 0, R.string.item_vouchers, R.drawable.ic_vouchers));
        }
        if (MyApp.appSettings.getConfig() != null && MyApp.appSettings.getConfig().getSetting("private_label_mode").equals("1")) {
            boolean privateLabelsOnly = MainActivity.showOnlyPrivateLabels;
            // The key and label flip on the static MainActivity.showOnlyPrivateLabels flag, so the
            // entry offers to cancel the filter while it is active.
            items.add(new PriceOption(privateLabelsOnly ? "cancel private labels" : "private labels", 0, privateLabelsOnly ? R.string.item_cancel_private_labels : R.string.item_private_labels, R.drawable.ic_private_label));
        }
        items.add(new PriceOption("accident", 0, R.string.item_accident, R.drawable.ic_accident));
        items.add(new PriceOption("costs", R.string.title_pricelist, R.string.item_price_list, R.drawable.ic_costs_icon));
        items.add(new PriceOption("faq", 0, R.string.item_faq, R.drawable.ic_faq));
        // Unlike the other settings, which need "1", this one is also enabled by "true".
        if (MyApp.appSettings.getConfig() != null && (MyApp.appSettings.getConfig().getSetting("youtubeSideMenuButton").equals("1") || MyApp.appSettings.getConfig().getSetting("youtubeSideMenuButton").equals("true"))) {
            items.add(new PriceOption("tutorial", 0, R.string.item_tutorial, R.drawable.ic_film_icon));
        }

        items.add(new PriceOption("aboutAndTerms", 0, R.string.item_terms, R.drawable.ic_agreements));
        // The rental and privacy sub-entries are added right after "aboutAndTerms", so they appear
        // under it only when the terms section is expanded.
        if (termsExpanded) {
            items.add(new PriceOption("rental", R.string.item_sub_rental, R.drawable.dot, true));
            items.add(new PriceOption("privacy", R.string.item_sub_privacy, R.drawable.dot, true));
        }
        items.add(new PriceOption("about", 0, R.string.item_about, R.drawable.ic_about));
        items.add(new PriceOption("chat", R.string.title_service, R.string.item_support, R.drawable.ic_call_center));
        return items;
    }

}
