/*
 * Stand-in for the delivery backend (see DlvServer): login, master data, home menu, announcements,
 * attendance statements, push message history and the QR arrival check-in.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubs.backend.DlvServer.fail;
import static stubs.backend.DlvServer.now;
import static stubs.backend.DlvServer.ok;
import static stubs.backend.DlvServer.str;

final class CoreApi {

    private CoreApi() {
    }

    static void register(DlvServer s) {
        s.open("appCheck", c -> {
            JsonObject o = ok(null);
            o.addProperty("url", "");
            return o;
        });
        s.open("login", c -> {
            for (JsonElement e : s.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!str(u, "account").equals(c.get("account"))) continue;
                if (!str(u, "password").equals(c.get("password"))) break;
                u.addProperty("reg_id", c.get("reg_id"));
                JsonObject original = new JsonObject();
                original.addProperty("errorcd", "");
                original.addProperty("token_type", "Bearer");
                original.addProperty("access_token", s.issueToken(str(u, "account")));
                original.addProperty("userstation_type", str(u, "s_key").startsWith("T") ? "TRANSFER" : "STATION");
                JsonArray data = new JsonArray();
                JsonObject d = new JsonObject();
                for (String k : new String[]{"s_key", "name", "email", "station_nm", "read_time"}) d.add(k, u.get(k));
                data.add(d);
                original.add("data", data);
                JsonObject login = new JsonObject();
                login.add("original", original);
                return ok(login);
            }
            return fail("帳號或密碼錯誤");
        });
        s.secured("logout", c -> {
            s.revokeToken(c.token);
            return ok(null);
        });
        s.secured("createDlvInfo", c -> {
            JsonObject o = ok(null);
            JsonObject user = new JsonObject();
            user.addProperty("account", c.account());
            user.addProperty("s_key", str(c.user, "s_key"));
            o.add("user", user);
            for (java.util.Map.Entry<String, JsonElement> e : s.db.getAsJsonObject("dlv_info").entrySet()) o.add(e.getKey(), e.getValue());
            return o;
        });
        s.secured("getPermission", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : c.user.getAsJsonArray("permissions")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("count", "dlvplan".equals(str(p, "permission")) ? openOrders(s, str(c.user, "s_key")) : 0);
                list.add(p);
            }
            return ok(list);
        });
        s.secured("getPermissionStep2", c -> {
            JsonObject sub = c.user.getAsJsonObject("sub_permissions");
            JsonArray list = sub.has(c.get("permission")) ? sub.getAsJsonArray(c.get("permission")) : new JsonArray();
            return ok(list);
        });
        s.secured("getAnnouce", c -> {
            String read = str(c.user, "read_time");
            JsonArray news = new JsonArray();
            for (JsonElement e : s.table("announcements")) {
                if (read.isEmpty() || str(e.getAsJsonObject(), "updated_at").compareTo(read) > 0) news.add(e);
            }
            JsonObject d = new JsonObject();
            d.addProperty("showannounce", news.size() > 0 ? "Y" : "N");
            d.add("announce", news);
            return ok(d);
        });
        s.secured("updateUserReadTime", c -> {
            c.user.addProperty("read_time", now());
            return ok(null);
        });
        s.secured("messageHistory", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("messages")) {
                if (c.account().equals(str(e.getAsJsonObject(), "account"))) list.add(e);
            }
            java.util.List<JsonElement> sorted = new java.util.ArrayList<>();
            list.forEach(sorted::add);
            sorted.sort((a, b) -> str(b.getAsJsonObject(), "notice_time").compareTo(str(a.getAsJsonObject(), "notice_time")));
            return ok(sorted);
        });
        s.secured("getEmployeeAttendanceStatement", c -> {
            JsonArray pending = new JsonArray();
            for (JsonElement e : s.table("statements")) {
                JsonObject st = e.getAsJsonObject();
                // a statement put off with "待確認" comes back at the next login (a new token)
                if (c.account().equals(str(st, "account")) && str(st, "reason").isEmpty() && !c.token.equals(str(st, "postponed"))) pending.add(st);
            }
            JsonObject o = ok(pending);
            o.add("data2", s.db.get("statement_reasons"));
            JsonObject setting = s.db.getAsJsonObject("statement_setting").deepCopy();
            setting.add("remain", c.user.get("remain"));
            o.add("data3", setting);
            return o;
        });
        s.secured("uploadEmployeeAttendanceStatement", c -> {
            for (JsonElement e : s.table("statements")) {
                JsonObject st = e.getAsJsonObject();
                if (!c.account().equals(str(st, "account")) || !str(st, "id").equals(c.get("id"))) continue;
                if (c.get("item_desc").isEmpty()) return fail("請選擇原因");
                if ("待確認".equals(c.get("item_desc"))) {
                    int remain = c.user.get("remain").getAsInt();
                    if (remain <= 0) return fail("「待確認」次數已用完，請填寫原因");
                    c.user.addProperty("remain", remain - 1);
                    st.addProperty("postponed", c.token);
                } else {
                    if (c.get("img").isEmpty()) return fail("請簽名");
                    st.addProperty("reason", c.get("item_desc"));
                    st.addProperty("sign_file_link", s.saveFile(c.get("fileName").isEmpty() ? "sign.png" : c.get("fileName"), c.get("img")));
                }
                return ok(st);
            }
            return fail("查無此筆紀錄");
        });
        s.secured("detailArrive", c -> {
            for (JsonElement e : s.table("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (!str(order, "ord_no").equals(c.get("ord_no"))) continue;
                JsonObject arrival = new JsonObject();
                for (String k : new String[]{"ord_no", "station_cd", "relay_by", "lat", "lng"}) arrival.addProperty(k, c.get(k));
                arrival.addProperty("relay_time", now());
                s.table("arrivals").add(arrival);
                return ok(null);
            }
            return fail("查無此單號");
        });
        s.secured("getLowTempCageInit", c -> ok(s.db.get("lowtemp_init")));
    }

    /** The dispatch tile's badge: orders of the user's station not yet finished. */
    private static int openOrders(DlvServer s, String station) {
        int n = 0;
        for (JsonElement e : s.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            String status = str(o, "status");
            if (station.equals(str(o, "pick_cust_no")) && !"FINISHED".equals(status) && !"FAIL".equals(status)) n++;
        }
        return n;
    }
}
