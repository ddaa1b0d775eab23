/*
 * Drives MainActivity through the AppDriver helpers and checks each result twice, in the views on
 * screen and in the rows DatabaseHelper reads back. Every test calls start() first, then moves
 * between the Generate, List and store-name screens with show(). Several tests seed the database
 * with threeCards(), which fixes the row ids and the order of the list. In that list row 0 is the
 * newest card, id 3, and row 2 is the oldest, id 1.
 */
package com.elvovia.giftcardprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvovia.giftcardprinter.ui.dashboard.DashboardFragment;
import com.elvovia.giftcardprinter.ui.home.HomeFragment;
import com.elvovia.giftcardprinter.ui.notifications.NotificationsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Generate, List and the store name, started from MainActivity. */
public class ScreensTest extends AppDriver {

    /**
     * A fresh helper reads the table directly, so these checks see what was saved and not what the
     * list happens to show.
     */
    private List<Giftcard> stored() {
        return new DatabaseHelper(activity).getAllNotes();
    }

    private Fragment shown() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Fails the test unless exactly one fragment is attached, so index 0 is the screen that is
        // showing.
        assertEquals(1, fragments.size());
        return fragments.get(0);
    }

    /** Three cards made one second apart, so that the list order is known: codes c1, c2, c3. */
    private void threeCards() {
        DatabaseHelper db = new DatabaseHelper(activity);
        for (int i = 1; i <= 3; i++) {
            // Amounts come out as 10, 20 and 30, and the later getNote(2) and getNote(3) calls
            // rely on this loop producing ids 1, 2 and 3.
            long id = db.insertNote("c" + i + "-code", String.valueOf(10 * i), "no");
            ContentValues values = new ContentValues();
            // Overwrites the timestamp set by the insert with a different day for each card, so
            // newest-first order is c3, c2, c1 however fast the loop runs.
            values.put(Giftcard.COLUMN_TIMESTAMP, "2026-01-0" + i + " 10:00:00");
            db.getWritableDatabase().update(Giftcard.TABLE_NAME, values, "id = ?", new String[]{String.valueOf(id)});
        }
        // Opens the list only after the rows exist, so the tests find the seeded cards there.
        show(R.id.navigation_dashboard);
    }

    @Test
    public void startShowsGenerateAndNavigatesBetweenTheThreeScreens() {
        start();
        assertTrue(shown() instanceof HomeFragment);
        show(R.id.navigation_dashboard);
        assertTrue(shown() instanceof DashboardFragment);
        show(R.id.navigation_notifications);
        assertTrue(shown() instanceof NotificationsFragment);
    }

    @Test
    public void generateStoresCountCardsWithUuidCodesUnsoldAndUnredeemed() {
        start();
        generate("25", "3");
        assertEquals("Gift cards generated. Check List section.", snackbar());
        List<Giftcard> cards = stored();
        assertEquals(3, cards.size());
        for (Giftcard card : cards) {
            // A lowercase version-4 UUID, whose third group begins with 4.
            assertTrue(card.getGiftcard().matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
            assertEquals("25", card.getAmount());
            assertEquals("no", card.getSold());
            assertEquals("no", card.getRedeemed());
            assertEquals("no", card.getPrinted());
        }
        assertNotEquals(cards.get(0).getGiftcard(), cards.get(1).getGiftcard());
    }

    @Test
    public void generateRejectsCountAndAmountOutOfRangeAndStoresNothing() {
        start();
        // Each case holds an amount, a count and the snackbar text expected: a count that is empty
        // or 101 fails the count check, and an amount that is empty or 10001 fails the amount
        // check.
        String[][] cases = {
                {"25", "", "Count can be between 1 and 100"},
                {"25", "101", "Count can be between 1 and 100"},
                {"", "2", "Amount can be between 1 and 10000"},
                {"10001", "2", "Amount can be between 1 and 10000"}};
        for (String[] c : cases) {
            generate(c[0], c[1]);
            assertEquals(c[2], snackbar());
        }
        // None of the four rejected attempts may leave a row behind.
        assertEquals(0, stored().size());
    }

    @Test
    public void listShowsCardsNewestFirstOrItsEmptyText() {
        start();
        show(R.id.navigation_dashboard);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_dashboard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.searchet).getVisibility());

        threeCards();
        assertEquals(View.GONE, activity.findViewById(R.id.text_dashboard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchet).getVisibility());
        assertEquals(3, list().getChildCount());
        assertEquals("c3-code", text(row(0), R.id.note));
        // The stored amount "30" is shown with a dollar sign in front of it.
        assertEquals("$30", text(row(0), R.id.amount));
        // The stored timestamp is shown again as a short month name, day, year and time.
        assertEquals("Jan 3, 2026 10:00", text(row(0), R.id.timestamp));
        // The noteid view shows the row id, here 3 for the newest card.
        assertEquals("3", text(row(0), R.id.noteid));
        assertEquals("c1-code", text(row(2), R.id.note));
    }

    @Test
    public void searchKeepsCardsWhoseCodeContainsTheText() {
        start();
        threeCards();
        // The uppercase "C2" still matches "c2-code", so the search ignores case.
        type(R.id.searchet, "C2");
        assertEquals(1, list().getChildCount());
        assertEquals("c2-code", text(row(0), R.id.note));

        ((GiftcardsAdapter) list().getAdapter()).filter("");
        // Lets the filtered list redraw before its rows are counted; the empty filter brings back
        // all three.
        idle();
        assertEquals(3, list().getChildCount());
        Cursor match = new DatabaseHelper(activity).getWordMatches("c2", null);
        // The first column of the matching cursor holds the card code.
        assertEquals("c2-code", match.getString(0));
        match.close();
    }

    @Test
    public void soldAndRedeemedTogglesAreSaved() {
        start();
        threeCards();
        // Row 0 is card id 3: the first click sets sold to "yes" and the second sets it back to
        // "no".
        row(0).findViewById(R.id.soldbutton).performClick();
        idle();
        assertEquals("yes", new DatabaseHelper(activity).getNote(3).getSold());
        row(0).findViewById(R.id.soldbutton).performClick();
        idle();
        assertEquals("no", new DatabaseHelper(activity).getNote(3).getSold());

        row(1).findViewById(R.id.redeemedbutton).performClick();
        idle();
        assertEquals("yes", new DatabaseHelper(activity).getNote(2).getRedeemed());
        // A redeemed card's code is drawn struck through.
        assertTrue((((TextView) row(1).findViewById(R.id.note)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Redeeming row 1, id 2, leaves card id 3 unchanged.
        assertEquals("no", new DatabaseHelper(activity).getNote(3).getRedeemed());
    }

    @Test
    public void shareOffersTheCodeAndAmountThroughAChooser() {
        start();
        threeCards();
        row(1).findViewById(R.id.sharebutton).performClick();
        // The share button starts a chooser, and the share intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Here is your gift card code for $20 : c2-code", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * A long press opens the actions dialog, whose item 0 is the partial redeem (item 1 deletes).
     * The method returns the amount prompt that opens next, whose view is an EditText.
     */
    private AlertDialog partialRedeem(View row) {
        longPress(row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void partialRedeemDeductsTheAmountAndRefusesEmptyOrNonNumericInput() {
        start();
        threeCards();
        AlertDialog dialog = partialRedeem(row(0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Empty input only shows a toast, and the prompt stays open so the user can try again.
        assertEquals("Amount can not be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText("ten");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Amount must be a number", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) shadowOf(dialog).getView()).setText("12.5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // 30 − 12.5 = 17.5, saved as the string "17.5".
        assertEquals("17.5", new DatabaseHelper(activity).getNote(3).getAmount());
        assertEquals("$17.5", text(row(0), R.id.amount));
    }

    @Test
    public void deleteRemovesTheCardFromListAndDatabase() {
        start();
        threeCards();
        longPress(row(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        // Deleting row 0 removes c3, so c2 becomes the first row both in the list and in the
        // newest-first database order.
        assertEquals(2, list().getChildCount());
        assertEquals("c2-code", text(row(0), R.id.note));
        assertEquals(2, stored().size());
        assertEquals("c2-code", stored().get(0).getGiftcard());
    }

    @Test
    public void longPressActionsActOnTheShownCardWhileSearched() {
        start();
        threeCards();
        // The search leaves only c2 on screen, so row(0) here is card id 2, not id 3.
        type(R.id.searchet, "c2");
        AlertDialog dialog = partialRedeem(row(0));
        ((EditText) shadowOf(dialog).getView()).setText("5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // 20 − 5 is saved and shown as "15.0", while card id 3, which was not touched, keeps its
        // original "30".
        assertEquals("$15.0", text(row(0), R.id.amount));
        assertEquals("15.0", new DatabaseHelper(activity).getNote(2).getAmount());
        assertEquals("30", new DatabaseHelper(activity).getNote(3).getAmount());

        longPress(row(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        // The filtered list is now empty, but c3 and c1 are still in the database, newest first.
        assertEquals(0, list().getChildCount());
        List<Giftcard> left = stored();
        assertEquals(2, left.size());
        assertEquals("c3-code", left.get(0).getGiftcard());
        assertEquals("c1-code", left.get(1).getGiftcard());
    }

    @Test
    public void storeNameIsSavedAndShownOnTheCards() {
        start();
        show(R.id.navigation_notifications);
        type(R.id.storenameet, "Corner Books");
        tap(R.id.saveButton);
        // Saving the name also puts it on the card preview of the store-name screen.
        assertEquals("Corner Books", text(activity.findViewById(R.id.holdercard), R.id.storenametv));

        show(R.id.navigation_home);
        // A card built only in memory, with amount "10"; it is never stored.
        Giftcard card = new Giftcard(1, "c1-code", "2026-01-01 10:00:00", "10", "no", "no", "no");
        ((HomeFragment) shown()).prepprintcardforbitmap(card);
        assertEquals("Corner Books", text(activity.findViewById(R.id.holdercard), R.id.storenametv));
        assertEquals("$10", text(activity.findViewById(R.id.holdercard), R.id.gcamounttv));
    }
}
