/*
 * Robolectric tests of the plugin's billing path, from UtilsForUnity through InAppBillingUtils to
 * the billing service. The service is PluginHost.store when one is passed to start, and absent
 * when start gets null. Each test checks the exact sequence of Unity messages, and uses await
 * where the work finishes on a worker thread.
 */
package com.lorsavan.unityplugin;

import static com.lorsavan.unityplugin.PluginHost.answerPurchaseScreen;
import static com.lorsavan.unityplugin.PluginHost.await;
import static com.lorsavan.unityplugin.PluginHost.start;
import static com.lorsavan.unityplugin.PluginHost.store;
import static com.lorsavan.unityplugin.PluginHost.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.BillingStore;
import com.lorsavan.unityplugin.inappbilling.InAppBillingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String WAIT = "CrossPlatform.OnWaittingTaskFinished(OnWaittingTaskFinished)";
    private static final String HIDE = "CrossPlatform.HideLoaddingDialog(HideLoaddingDialog)";

    @Test
    public void getAllPurchasableItemsListsTheItemsTheStoreKnows() throws Exception {
        start(store());
        // Empty and unknown SKUs are skipped, so of five entries only the two listed items come
        // back. Each item is written as sku&title&description&price followed by ^.
        UtilsForUnity.GetAllPurchasableItems("gems,,unknown,YOUR_UNCONSUMABLE_ITEM_ID,");
        // Waits for all three messages: WAIT, HIDE and the item list.
        await(() -> unity().size() == 3);
        assertEquals(Arrays.asList(WAIT, HIDE, "CrossPlatform.OnGetAllPurchasableItemsFinished("
                + "gems&Gems&A bag of gems&$0.99^YOUR_UNCONSUMABLE_ITEM_ID&No ads&Removes the ads&$1.99^)"), unity());
    }

    @Test
    public void unpaidPurchaseEndsInZero() throws Exception {
        MyActivety activity = start(store());
        UtilsForUnity.BuyItem("gems");
        // The purchase screen is started with the plugin's own request code, which is what lets
        // the activity result be matched later.
        assertEquals(InAppBillingUtils.REQUEST_CODE_BUY_ITEM, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answerPurchaseScreen(activity);
        // Without payNextPurchase the store's screen answers unpaid, which Unity sees as gems:0.
        assertEquals(Arrays.asList(WAIT, HIDE, "CrossPlatform.OnBuyItemFinished(gems:0)"), unity());
    }

    @Test
    public void onlyItemsListedAsUnconsumableAreKept() throws Exception {
        start(store());
        assertTrue(InAppBillingUtils.getInstance().isConsumeItem("gems"));
        assertFalse(InAppBillingUtils.getInstance().isConsumeItem("YOUR_UNCONSUMABLE_ITEM_ID"));
    }

    @Test
    public void paidPurchaseWithoutAVerifiedSignatureCountsForNothing() throws Exception {
        BillingStore store = store();
        MyActivety activity = start(store);
        // The purchase is paid but fails signature verification. BuyItem therefore reports 0, and
        // RestoreItems finds nothing and sends only WAIT and HIDE.
        store.payNextPurchase();
        UtilsForUnity.BuyItem("YOUR_UNCONSUMABLE_ITEM_ID");
        answerPurchaseScreen(activity);
        UtilsForUnity.RestoreItems();
        await(() -> unity().size() == 5);
        assertEquals(Arrays.asList(WAIT, HIDE, "CrossPlatform.OnBuyItemFinished(YOUR_UNCONSUMABLE_ITEM_ID:0)", WAIT, HIDE),
                unity());
    }

    @Test
    public void restoreWithNothingOwnedOnlyEndsTheWait() throws Exception {
        start(store());
        UtilsForUnity.RestoreItems();
        await(() -> unity().size() == 2);
        assertEquals(Arrays.asList(WAIT, HIDE), unity());
    }

    @Test
    public void withoutABillingServiceEveryCallFails() throws Exception {
        MyActivety activity = start(null);
        UtilsForUnity.BuyItem("gems");
        // With no service, no purchase screen starts. Each of the three calls still ends Unity's
        // wait at once, with no await needed.
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
        UtilsForUnity.RestoreItems();
        UtilsForUnity.GetAllPurchasableItems("gems");
        assertEquals(Arrays.asList(WAIT, HIDE, "CrossPlatform.OnBuyItemFinished(gems:0)", WAIT, HIDE, WAIT, HIDE), unity());
    }
}
