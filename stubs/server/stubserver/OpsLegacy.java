// Stand-in backend operations of the older screens: love-value goods, pay password, training classes, old job/organisation lists.
package stubserver;

import static stubserver.OpsMain.*;
import static stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OpsLegacy {
	private OpsLegacy() { }

	static Object legacyOrders(StubServer s, Req r) {
		return map(s.rows("ConvertOrder", "UserID", r.uid()),
				o -> pick(o, "OrderID,OrderCode,GoodsName,VolunteerValueConvert,GoodsNumber,VolunteerValueConvertCount,OrderTime,OrderState,TitleImage"));
	}

	static Map<String, Object> companyGoods(StubServer s, Map<String, Object> g) {
		Map<String, Object> o = new java.util.LinkedHashMap<>(g);
		o.put("CompanyName", companyName(s, g.get("CompanyID")));
		return o;
	}

	static void register(StubServer s) {
		// love-value goods and pay password
		s.op("GET_COMPANY_GOODS_LIST", r -> map(page(s.t("CompanyGoods"), r, "GoodsID"), g -> companyGoods(s, g)));
		s.op("GET_COMPANY_GOODS_DETAIL", r -> {
			Map<String, Object> g = s.one("CompanyGoods", "GoodsID", r.get("goodsid"));
			return g == null ? "" : companyGoods(s, g);
		});
		s.op("GET_USER_ORDER_INFO", r -> {
			Map<String, Object> u = r.user();
			if (u == null) return "";
			int used = 0;
			for (Map<String, Object> o : s.rows("ConvertOrder", "UserID", r.uid(), "GoodsID", r.get("goodsid"))) used += i(o.get("GoodsNumber"));
			return m("ConvertUseNumber", used, "VolunteerValueLast", i(u.get("VolunteerValueLast")),
					"HasPayPassword", s(u.get("PayPassword")).isEmpty() ? "FALSE" : "TRUE");
		});
		s.op("SET_PAY_PASSWORD", r -> {
			Map<String, Object> u = r.user();
			if (u == null) return err("用户不存在");
			if (!r.get("password").matches("\\d{6}")) return err("支付密码须为6位数字");
			if (!s.takeSmsCode(r.get("mobilephone"), r.get("verificationcode"))) return err("验证码错误或已失效");
			u.put("PayPassword", r.get("password"));
			return ok();
		});
		s.op("CHECK_PAY_PASSWORD", r -> {
			Map<String, Object> u = r.user();
			return u != null && !s(u.get("PayPassword")).isEmpty() && s(u.get("PayPassword")).equals(r.get("paypassword")) ? ok() : err("支付密码错误");
		});
		s.op("SUBMIT_ORDER_INFO", r -> {
			Map<String, Object> u = r.user(), g = s.one("CompanyGoods", "GoodsID", r.get("goodsid"));
			int n = Math.max(1, r.n("goodsnumber")), cost = n * i(pick(g, "VolunteerValueConvert").get("VolunteerValueConvert")), used = 0;
			if (u == null || g == null) return err("商品不存在");
			for (Map<String, Object> o : s.rows("ConvertOrder", "UserID", r.uid(), "GoodsID", g.get("GoodsID"))) used += i(o.get("GoodsNumber"));
			if (n > i(g.get("StockNumber"))) return err("库存不足");
			if (used + n > i(g.get("ConvertMaxNumber"))) return err("超出可兑换数量");
			if (cost > i(u.get("VolunteerValueLast"))) return err("爱心值不足");
			if (r.get("address").isEmpty() || r.get("username").isEmpty()) return err("请填写收货地址");
			g.put("StockNumber", i(g.get("StockNumber")) - n);
			OpsUser.addValue(s, u, -cost, "兑换" + g.get("GoodsName"));
			String id = s.nid("co");
			s.add("ConvertOrder", "OrderID", id, "OrderCode", "D" + OpsShop.stamp() + id.substring(2), "UserID", r.uid(), "GoodsID", g.get("GoodsID"),
					"GoodsName", g.get("GoodsName"), "TitleImage", g.get("TitleImage"), "VolunteerValueConvert", g.get("VolunteerValueConvert"),
					"GoodsNumber", n, "VolunteerValueConvertCount", cost, "OrderTime", now(), "OrderContent", r.get("ordercontent"),
					"UserName", r.get("username"), "MobilePhone", r.get("mobilephone"),
					"Address", r.get("provincename") + r.get("cityname") + r.get("address"), "OrderState", 2);
			return ok();
		});
		s.op("GET_USER_ORDER_DETAIL", r -> {
			Map<String, Object> o = s.one("ConvertOrder", "OrderID", r.get("orderid"));
			return o == null ? "" : o;
		});
		s.op("END_GOODS_ORDER", r -> {
			Map<String, Object> o = s.one("ConvertOrder", "OrderID", r.get("orderid"));
			if (o == null || i(o.get("OrderState")) >= 4) return err("订单不存在或已完成");
			o.put("OrderState", 4);
			return ok();
		});

		// training classes
		s.op("GET_TRAINCLASSROOM_LIST", r -> page(s.t("Classroom"), r, "ClassroomID"));
		s.op("GET_TRAINCLASSROOM", r -> {
			Map<String, Object> c = s.one("Classroom", "ClassroomID", r.get("classroomid"));
			if (c == null) return "";
			Map<String, Object> o = new java.util.LinkedHashMap<>(c);
			o.put("SignUpNumber", s.rows("ClassroomUser", "ClassroomID", c.get("ClassroomID")).size());
			return o;
		});
		s.op("TRAINCLASSROOM_SIGNUP", r -> {
			Map<String, Object> c = s.one("Classroom", "ClassroomID", r.get("classroomid"));
			if (r.user() == null || c == null) return err("课程不存在");
			if (s.one("ClassroomUser", "ClassroomID", c.get("ClassroomID"), "UserID", r.uid()) != null) return err("您已报名该课程");
			if (s.rows("ClassroomUser", "ClassroomID", c.get("ClassroomID")).size() >= i(c.get("SignUpMax"))) return err("报名人数已满");
			s.add("ClassroomUser", "ClassroomID", c.get("ClassroomID"), "UserID", r.uid(), "SignUpTime", now());
			return ok();
		});
		s.op("GET_USER_TRAINCLASSROOM_LIST", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> cu : s.rows("ClassroomUser", "UserID", r.uid())) {
				Map<String, Object> c = s.one("Classroom", "ClassroomID", cu.get("ClassroomID"));
				if (c != null) l.add(c);
			}
			return page(l, r, "ClassroomID");
		});

		// old job and organisation browsing, and the old home loader
		s.op("GET_COMMONWEAL_JOB_LIST", r -> map(page(filter(s.t("Job"), j -> !isEvent(j)), r, "JobID"), j -> jobItem(s, j)));
		s.op("GET_COMMONWEAL_BY_JOB", r -> map(filter(s.t("Company"), c -> s.one("Job", "CompanyID", c.get("CompanyID")) != null),
				c -> pick(c, "CompanyID,ChildID,CompanyCode,CompanyName,TitleImage,Longitude,Latitude")));
		s.op("GET_COMMONWEAL_COMPANY_CHILD_JOB", r -> {
			Map<String, Object> c = s.one("Company", "ChildID", r.get("childid"));
			return c == null ? "[]" : map(filter(s.rows("Job", "CompanyID", c.get("CompanyID")), j -> !isEvent(j)), j -> jobItem(s, j));
		});
		s.op("GET_COMMONWEAL_COMPANY_JOB", r -> map(s.rows("Job", "CompanyID", r.get("companyid")), j -> jobItem(s, j)));
		s.op("GET_USER_COMMONWEAL_COMPANY_LIST", r -> map(s.rows("Concern", "UserID", r.uid()),
				con -> OpsJob.companyRow(s, s.one("Company", "CompanyID", con.get("CompanyID")), r.uid())));
		s.op("GET_COMMONWEAL_POOL", r -> {
			int sum = 0;
			for (Map<String, Object> u : s.t("User")) sum += i(u.get("VolunteerValueSum"));
			return m("VolunteerValueSum", String.valueOf(sum), "VolunteerValueNow", today());
		});
		s.op("GET_HOME_COMMONWEAL_JOB", r -> {
			List<Map<String, Object>> l = filter(s.t("Job"), j -> !isEvent(j) && (r.n("regionid") <= 0
					|| i(pick(s.one("RegionCity", "RegionID", j.get("RegionID")), "ParentID").get("ParentID")) == r.n("regionid")));
			return map(l, j -> jobItem(s, j));
		});
		s.op("GET_HOME_ACTIVITY", r -> map(s.t("Activity"), a -> OpsJob.actItem(s, a)));
		s.op("GET_HOME_NEWS", r -> map(s.t("News"), n -> pick(n, "InfoID,InfoName,CreateTime,TitleImage")));
	}
}
