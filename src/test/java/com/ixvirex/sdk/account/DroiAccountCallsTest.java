package com.ixvirex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.account.data.TradeQueryCondition;
import com.ixvirex.sdk.account.data.UserInfoBean;
import com.ixvirex.stubs.AccountDataRoutes;
import com.ixvirex.stubs.AccountStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.function.Consumer;

/** DroiAccount's account info, existence, funds, trade record and bindability calls after a login. */
public class DroiAccountCallsTest extends AccountTestBase {
    private String openId;
    private String token;

    @Before
    public void logIn() throws Exception {
        call(cb -> DroiAccount.loginDroiAccountInBackground(app, "13800138000", "secret1", cb));
        // The stored array holds the open id at index 0 and the token at index 1, then the
        // username and password.
        openId = DroiAccount.getOpenIdToken()[0];
        token = DroiAccount.getOpenIdToken()[1];
    }

    /** Makes a call and runs the main looper until its answer arrives; returns the answer's JSON. */
    private JSONObject call(Consumer<DroiCallback<String>> call) throws Exception {
        // Clears the previous answer so an old error is not read as this call's.
        error.set(null);
        call.accept(this::result);
        waitForResult();
        // An empty answer, as for a call refused before any reply, becomes an empty object so
        // JSONObject does not fail on it.
        return json.get().isEmpty() ? new JSONObject() : new JSONObject(json.get());
    }

    @Test
    public void getAccountInfo() throws Exception {
        JSONObject reply = call(cb -> DroiAccount.getAccountInfo(openId, token, cb));
        assertTrue(error.get().isOk());
        assertEquals("13800138000", reply.getJSONObject("userinfo").getString("username"));

        call(cb -> DroiAccount.getAccountInfo(openId, "stale", cb));
        assertEquals(-1, error.get().getCode());
    }

    @Test
    public void getAccountInfoWithEmptyOpenId() throws Exception {
        call(cb -> DroiAccount.getAccountInfo("", token, cb));
        assertEquals("", json.get());
        assertEquals(480005, error.get().getCode());
    }

    @Test
    public void updateAccountInfo() throws Exception {
        UserInfoBean bean = UserInfoBean.newInstance(openId, token).setNickName("Lin").setGender(UserInfoBean.GENDER_FEMALE)
                .setBirthday("1990-05-01");
        call(cb -> DroiAccount.updateAccountInfo(bean, cb));
        assertTrue(error.get().isOk());

        JSONObject info = call(cb -> DroiAccount.getAccountInfo(openId, token, cb)).getJSONObject("userinfo");
        assertEquals("Lin", info.getString("nickname"));
        // GENDER_FEMALE is stored and read back as "1".
        assertEquals("1", info.getString("gender"));
        assertEquals("1990-05-01", info.getString("birthday"));
    }

    @Test
    public void checkAccountExist() throws Exception {
        assertTrue(call(cb -> DroiAccount.checkAccountExist("13800138000", cb)).getBoolean("exists"));
        assertFalse(call(cb -> DroiAccount.checkAccountExist("13900000000", cb)).getBoolean("exists"));
        call(cb -> DroiAccount.checkAccountExist("no name", cb));
        assertEquals(480005, error.get().getCode());
    }

    @Test
    public void queryFunds() throws Exception {
        AccountDataRoutes.data(account).balance = 1250;
        assertEquals(1250, call(cb -> DroiAccount.queryFunds(openId, cb)).getLong("balance"));
    }

    @Test
    public void queryTradeRecords() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Trade 2 has deal type 2 and the others deal type 1. Filtering on type 1 therefore
            // gives o1 and o3, so total is 2, and a page size of 1 returns only o1.
            AccountDataRoutes.data(account).trades.add(new JSONObject().put("orderno", "o" + i).put("dealtype", i == 2 ? 2 : 1)
                    .put("source", 0).put("amount", 100 * i).put("time", 1000L * i));
        }
        TradeQueryCondition condition = TradeQueryCondition.newInstance(app, openId).setDealType(1).setPage(1).setPageSize(1);
        JSONObject reply = call(cb -> DroiAccount.queryTradeRecords(openId, condition, cb));
        assertTrue(error.get().isOk());
        assertEquals(2, reply.getInt("total"));
        JSONArray trades = reply.getJSONArray("trades");
        assertEquals(1, trades.length());
        assertEquals("o1", trades.getJSONObject(0).getString("orderno"));
    }

    @Test
    public void isAccountBindable() throws Exception {
        // The logged-in phone account cannot be bound; an anonymous account can.
        assertFalse(call(cb -> DroiAccount.isAccountBindable(openId, cb)).getBoolean("canbind"));
        AccountStandIn.Account guest = server.addAnonymAccount("guest123456", "pw1234");
        assertTrue(call(cb -> DroiAccount.isAccountBindable(guest.openid, cb)).getBoolean("canbind"));
    }
}
