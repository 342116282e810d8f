// Stand-in backend operations: shop, favourites, cart, checkout and payment, visitors, addresses, my orders.
package stubserver;

import static stubserver.OpsMain.*;
import static stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OpsShop {
	private OpsShop() { }

	static Map<String, Object> goods(StubServer s, Object id) { return s.one("Goods", "GoodsID", id); }

	static String stamp() { return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()); }

	/** Checks a quantity against stock, sale state and the per-order limit; null when fine. */
	static String stockError(Map<String, Object> g, int n) {
		if (g == null || !onSale(g)) return "商品已下架";
		if (n > i(g.get("StockNumber"))) return "库存不足";
		if (i(g.get("IsMaxNumberInOrder")) == 1 && n > i(g.get("MaxNumberInOrder"))) return "超出每单限购数量";
		return null;
	}

	static Map<String, Object> orderRow(StubServer s, Map<String, Object> o) {
		Map<String, Object> r = new java.util.LinkedHashMap<>(o);
		List<Map<String, Object>> gl = s.rows("OrderGoods", "OrderID", o.get("OrderID"));
		List<String> names = new ArrayList<>();
		int n = 0;
		for (Map<String, Object> g : gl) { names.add(s(g.get("GoodsName"))); n += i(g.get("GoodsNumber")); }
		r.put("GoodsName", String.join("；", names));
		r.put("GoodsNumber", String.valueOf(n));
		r.put("TitleImage", gl.isEmpty() ? "" : gl.get(0).get("TitleImage"));
		r.put("VolunteerValueConvert", "0");
		r.put("VolunteerValueConvertCount", s(o.get("VolunteerValueUse")));
		return r;
	}

	static boolean orderOfType(Map<String, Object> o, String type) {
		int st = i(o.get("OrderState"));
		if (st == 0) return false;
		switch (type) {
			case "2": return i(o.get("IsPay")) == 0 && i(o.get("IsClose")) == 0;
			case "3": return i(o.get("IsPay")) == 1 && i(o.get("IsEnd")) == 0 && i(o.get("IsClose")) == 0;
			case "4": return i(o.get("IsEnd")) == 1;
			default: return true;
		}
	}

	/** The freight record of a province (RegionID 0: everywhere else). */
	static Map<String, Object> freight(StubServer s, Object regionId) {
		Map<String, Object> f = s.one("Freight", "RegionID", i(regionId));
		return f != null ? f : s.one("Freight", "RegionID", 0);
	}

	/** What is left to pay on an order: its goods and freight less the volunteer value and wallet money used. */
	static double due(StubServer s, Map<String, Object> o) {
		double goods = 0, rate = dbl(s.setting().get("ExchangeRate"));
		for (Map<String, Object> og : s.rows("OrderGoods", "OrderID", o.get("OrderID"))) goods += dbl(og.get("BuyPrice")) * i(og.get("GoodsNumber"));
		Map<String, Object> f = freight(s, o.get("ProvinceRegionID"));
		double logistics = i(o.get("GoodsType")) != 1 || goods >= dbl(f.get("FreePrice")) ? 0 : dbl(f.get("LogisticsPrice"));
		return goods + logistics - dbl(o.get("VolunteerValueUse")) * rate - dbl(o.get("MoneyValueUse"));
	}

	/** Marks a goods order paid when nothing is left to pay on it (no payment service confirms one here). */
	static Object payGoodsOrder(StubServer s, Map<String, Object> o) {
		if (i(o.get("IsPay")) == 1) return ok();
		Map<String, Object> u = s.one("User", "UserID", o.get("UserID"));
		List<Map<String, Object>> gl = s.rows("OrderGoods", "OrderID", o.get("OrderID"));
		for (Map<String, Object> og : gl) {
			String e = stockError(goods(s, og.get("GoodsID")), i(og.get("GoodsNumber")));
			if (e != null) return err(og.get("GoodsName") + e);
		}
		if (due(s, o) > 0.005) return err("订单尚未支付");
		double vv = dbl(o.get("VolunteerValueUse")), mv = dbl(o.get("MoneyValueUse"));
		if (u == null || vv > dbl(u.get("VolunteerValueLast")) + 1e-9 || mv > dbl(u.get("MoneyLast")) + 1e-9) return err("账户余额不足");
		OpsUser.addValue(s, u, -vv, "商城消费");
		if (mv > 0) OpsUser.addMoney(s, u, -mv, "商城消费");
		boolean virtual = true;
		for (Map<String, Object> og : gl) {
			Map<String, Object> g = goods(s, og.get("GoodsID"));
			g.put("StockNumber", i(g.get("StockNumber")) - i(og.get("GoodsNumber")));
			s.del("Cart", "UserID", o.get("UserID"), "GoodsID", og.get("GoodsID"));
			if (i(g.get("GoodsType")) != 2) { virtual = false; continue; }
			for (int k = 0; k < i(og.get("GoodsNumber")); k++) {
				String id = s.nid("v");
				s.add("VirtualCard", "VirtualID", id, "OrderID", o.get("OrderID"), "GoodsID", g.get("GoodsID"), "UserID", o.get("UserID"),
						"CardCode", s.code(8),
						"BeginTime", today(), "EndTime", day(180), "UseState", 0, "IsOverdue", 0, "UseTime", "", "QRCodeImageIn", "qr_" + id + ".png");
			}
		}
		o.putAll(m("IsPay", 1, "OrderState", virtual ? 6 : 2, "PayTime", now()));
		return ok();
	}

	static void register(StubServer s) {
		// browse and search
		s.op("GET_GOODS_LIST", r -> map(page(filter(s.t("Goods"), g -> onSale(g) && inRegion(g, r)
				&& (r.n("typeid") == 0 || r.n("typeid") == i(g.get("TypeID")))), r, "GoodsID"), g -> goodsItem(s, g)));
		s.op("GET_GOODS_TYPE", r -> map(filter(s.t("GoodsType"), t -> i(t.get("TypeID")) > 0), t -> pick(t, "TypeID,TypeName,TitleImage")));
		s.op("GET_GOODS_SEARCH", r -> map(filter(s.t("Goods"), g -> onSale(g) && !r.get("searchwords").isEmpty()
				&& matches(r, g, "GoodsName", "Summary")), g -> goodsItem(s, g)));

		// detail and favourites
		s.op("GET_GOODS_DETAIL", r -> {
			Map<String, Object> g = goods(s, r.get("goodsid"));
			if (g == null) return m();
			Map<String, Object> o = new java.util.LinkedHashMap<>(g);
			o.put("IsFavorites", s.one("Favorite", "UserID", r.uid(), "GoodsID", g.get("GoodsID")) == null ? 0 : 1);
			return o;
		});
		s.op("ADD_FAVORITES", r -> {
			if (r.user() == null || goods(s, r.get("goodsid")) == null) return err("商品不存在");
			if (s.one("Favorite", "UserID", r.uid(), "GoodsID", r.get("goodsid")) == null) s.add("Favorite", "UserID", r.uid(), "GoodsID", r.get("goodsid"));
			return ok();
		});
		s.op("DELETE_FAVORITES", r -> s.del("Favorite", "UserID", r.uid(), "GoodsID", r.get("goodsid")) > 0 ? ok() : err("未收藏该商品"));
		s.op("GET_FAVORITES_GOODS", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> f : s.rows("Favorite", "UserID", r.uid())) if (goods(s, f.get("GoodsID")) != null) out.add(goodsItem(s, goods(s, f.get("GoodsID"))));
			return out;
		});

		// happiness project
		s.op("GET_HAPPINESS_PROJECT_GOODS", r -> map(filter(s.t("Goods"), g -> onSale(g) && i(g.get("IsHappiness")) == 1 && matches(r, g, "GoodsName")),
				g -> goodsItem(s, g)));
		s.op("GET_HAPPINESS_PROJECT_OFFICE", r -> filter(s.t("Office"), o -> inRegion(o, r) && matches(r, o, "OfficeName", "Address")));

		// cart
		s.op("ADD_SHOPPINGCART", r -> {
			Map<String, Object> u = r.user(), g = goods(s, r.get("goodsid"));
			if (u == null || g == null) return err("商品不存在");
			if (i(g.get("IsRealName")) == 1 && i(u.get("IsVolunteer")) != 1) return err("该商品需实名认证后购买");
			Map<String, Object> c = s.one("Cart", "UserID", r.uid(), "GoodsID", g.get("GoodsID"));
			int n = (c == null ? 0 : i(c.get("GoodsNumber"))) + Math.max(1, r.n("goodsnumber"));
			String e = stockError(g, n);
			if (e != null) return err(e);
			if (c == null) s.add("Cart", "UserID", r.uid(), "GoodsID", g.get("GoodsID"), "GoodsNumber", n);
			else c.put("GoodsNumber", n);
			return ok();
		});
		s.op("GET_SHOPPINGCART_GOODS", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : s.rows("Cart", "UserID", r.uid())) {
				Map<String, Object> g = goods(s, c.get("GoodsID"));
				if (g == null) continue;
				Map<String, Object> o = pick(g, "GoodsID,GoodsName,TitleImage,DiscountPrice,IsVolunteerValueConvert,VolunteerValueMax,IsMaxNumberInOrder,MaxNumberInOrder");
				o.put("GoodsNumber", c.get("GoodsNumber"));
				out.add(o);
			}
			return out;
		});
		s.op("GOODS_NUMBER_CHANGED", r -> {
			Map<String, Object> c = s.one("Cart", "UserID", r.uid(), "GoodsID", r.get("goodsid"));
			if (c == null) return err("购物车中没有该商品");
			if (r.n("goodsnumber") < 1) return err("数量不能少于1");
			String e = r.n("goodsnumberchangedtype") == 2 ? null : stockError(goods(s, r.get("goodsid")), r.n("goodsnumber"));
			if (e != null) return err(e);
			c.put("GoodsNumber", r.n("goodsnumber"));
			return ok();
		});
		s.op("DELETE_SHOPPINGCART", r -> s.del("Cart", "UserID", r.uid(), "GoodsID", r.get("goodsid")) > 0 ? ok() : err("购物车中没有该商品"));
		s.op("GET_ORDER_GOODS_STOCK_NUMBER", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : s.rows("Cart", "UserID", r.uid()))
				if (goods(s, c.get("GoodsID")) != null) out.add(pick(goods(s, c.get("GoodsID")), "GoodsID,SoldOut,DeleteFlag,IsTimeOut,StockNumber"));
			return out;
		});

		// checkout and payment
		s.op("GET_ORDER_CONFIRM_GOODS", r -> {
			List<Map<String, Object>> cart = s.rows("Cart", "UserID", r.uid());
			if (r.user() == null || cart.isEmpty()) return "[]";
			Map<String, Object> o = s.one("Order", "UserID", r.uid(), "OrderState", 0);
			if (o == null) {
				String id = s.nid("o");
				o = s.add("Order", "OrderID", id, "OrderCode", "SO" + stamp() + id.substring(1), "UserID", r.uid(), "OrderTime", now());
			}
			s.del("OrderGoods", "OrderID", o.get("OrderID"));
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : cart) {
				Map<String, Object> g = goods(s, c.get("GoodsID"));
				if (g == null) continue;
				Map<String, Object> og = s.add("OrderGoods", "OrderID", o.get("OrderID"), "GoodsID", g.get("GoodsID"), "GoodsName", g.get("GoodsName"),
						"TitleImage", g.get("TitleImage"), "GoodsType", g.get("GoodsType"), "BuyPrice", g.get("DiscountPrice"), "GoodsNumber", c.get("GoodsNumber"));
				o.put("GoodsType", g.get("GoodsType"));
				Map<String, Object> row = pick(g, "GoodsID,GoodsCode,GoodsName,TitleImage,DiscountPrice,VolunteerValueMax,IsVolunteerValueConvert,"
						+ "GoodsType,OrderGoodsType,GoodsThirdTypeID,IsRealName");
				row.putAll(m("GoodsNumber", og.get("GoodsNumber"), "OrderID", o.get("OrderID"), "OrderCode", o.get("OrderCode"), "IsPay", o.get("IsPay")));
				out.add(row);
			}
			return out;
		});
		s.op("GET_DEFAULT_USER_ADDRESS", r -> {
			Map<String, Object> a = OpsUser.byDefault(s, "Address", r.uid());
			return a == null ? "" : a;
		});
		s.op("GET_DEFAULT_USER_CREDENTIAL", r -> {
			Map<String, Object> c = OpsUser.byDefault(s, "Credential", r.uid());
			return c == null ? "" : c;
		});
		s.op("GET_EXCHANGE_RATE", r -> pick(s.setting(), "ExchangeRate"));
		s.op("GET_LOGISTICS_INFO", r -> pick(freight(s, r.get("regionid")), "LogisticsPrice,FreePrice"));
		s.op("UPDATE_ORDER_FOR_PAY", r -> {
			Map<String, Object> u = r.user(), o = s.one("Order", "OrderID", r.get("orderid"), "UserID", r.uid());
			if (u == null || o == null || i(o.get("IsPay")) == 1) return err("订单不存在或已支付");
			for (Map<String, Object> og : s.rows("OrderGoods", "OrderID", o.get("OrderID"))) {
				String e = stockError(goods(s, og.get("GoodsID")), i(og.get("GoodsNumber")));
				if (e != null) return err(og.get("GoodsName") + e);
			}
			if (i(o.get("GoodsType")) == 1 && (r.get("address").isEmpty() || r.get("username").isEmpty())) return err("请选择收货地址");
			if (r.n("ordergoodstype") == 3 && r.get("occdate").isEmpty()) return err("请选择使用日期");
			if (r.n("isrealname") == 1 && r.get("credentialids").split(",").length != Math.max(1, r.n("goodsnumber"))) return err("请填写全部游客的实名信息");
			if (r.d("volunteervalueuse") > dbl(u.get("VolunteerValueLast")) + 1e-9) return err("V积分不足");
			if (r.d("moneyuse") > dbl(u.get("MoneyLast")) + 1e-9) return err("账户余额不足");
			if (r.d("orderpricetrue") < 0) return err("订单金额有误");
			String[][] f = { { "ordercontent", "OrderContent" }, { "username", "UserName" }, { "mobilephone", "MobilePhone" }, { "postcode", "PostCode" },
					{ "provincename", "ProvinceName" }, { "cityname", "CityName" }, { "address", "Address" }, { "rechargecode", "RechargeCode" },
					{ "occdate", "OccDate" }, { "credentialids", "CredentialIDs" }, { "credentialusernames", "CredentialUserNames" },
					{ "credentialidentitycards", "CredentialIdentityCards" }, { "credentialmobilephones", "CredentialMobilePhones" } };
			for (String[] k : f) o.put(k[1], r.get(k[0]));
			String[][] d = { { "goodsprice", "GoodsPrice" }, { "volunteervalueexchangerate", "VolunteerValueExchangeRate" },
					{ "volunteervaluemoney", "VolunteerValueMoney" }, { "moneyuse", "MoneyValueUse" }, { "orderprice", "OrderPrice" },
					{ "orderpricetrue", "OrderPriceTrue" }, { "logisticsprice", "LogisticsPrice" } };
			for (String[] k : d) o.put(k[1], Math.round(r.d(k[0]) * 100) / 100.0);
			o.put("VolunteerValueUse", num(r.d("volunteervalueuse")));
			o.put("ProvinceRegionID", r.n("provinceregionid"));
			o.put("OrderState", 1);
			o.put("OrderTime", now());
			return ok();
		});
		s.op("UPDATE_ORDER_PAY_SUCCESS", r -> {
			String code = r.get("rechargecode");
			Map<String, Object> o = code.isEmpty() ? null : s.one("Order", "RechargeCode", code);
			if (o != null) return payGoodsOrder(s, o);
			Map<String, Object> g = code.isEmpty() ? null : s.one("GiftOrder", "RechargeCode", code);
			if (g == null) return err("订单不存在");
			if (i(g.get("IsPay")) == 1) return ok();
			if (dbl(g.get("GiftPrice")) > 0) return err("订单尚未支付");
			g.putAll(m("IsPay", 1, "PayTime", now()));
			return ok();
		});

		// WeChat Pay prepay for the pay screens (ordertype 1 goods order, 2 gift order): the order must be unpaid and carry the recharge code.
		s.op("GET_WXPAY_PREPAY", r -> {
			Map<String, Object> o = s.one(r.n("ordertype") == 2 ? "GiftOrder" : "Order", "OrderID", r.get("orderid"), "UserID", r.uid());
			if (o == null || i(o.get("IsPay")) == 1 || r.get("rechargecode").isEmpty() || !r.get("rechargecode").equals(s(o.get("RechargeCode")))) return "";
			// Unlike WeChat Pay, where the prepay id is issued by its unified-order API and the
			// sign is computed over the other fields with the merchant key, this stub builds the
			// prepay id from the current time and the recharge code and fills sign with a random
			// code, so the WeChat SDK cannot start a real payment from this reply.
			return m("appid", "YOUR_WEIXIN_APPID", "partnerid", "YOUR_WEIXIN_MCH_ID", "prepayid", "wx" + stamp() + r.get("rechargecode"),
					"package", "Sign=WXPay", "noncestr", s.code(16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", s.code(32));
		});

		// visitors (credentials)
		s.op("GET_USER_CREDENTIAL_LIST", r -> s.rows("Credential", "UserID", r.uid()));
		s.op("GET_USER_CREDENTIAL_INFO", r -> {
			Map<String, Object> c = s.one("Credential", "CredentialID", r.get("credentialid"));
			return c == null ? "" : c;
		});
		s.op("EDIT_USER_CREDENTIAL", r -> {
			if (r.user() == null) return err("用户不存在");
			if (r.get("username").isEmpty()) return err("请输入姓名");
			if (!r.get("identitycard").matches("\\d{17}[\\dXx]")) return err("身份证号码格式不正确");
			if (!mobileOk(r.get("mobilephone"))) return err("请输入正确的手机号码");
			Map<String, Object> c = r.get("credentialid").isEmpty() ? s.add("Credential", "CredentialID", s.nid("cr"), "UserID", r.uid())
					: s.one("Credential", "CredentialID", r.get("credentialid"), "UserID", r.uid());
			if (c == null) return err("游客信息不存在");
			c.putAll(m("UserName", r.get("username"), "IdentityCard", r.get("identitycard").toUpperCase(), "MobilePhone", r.get("mobilephone"), "IsDefault", 2));
			if (r.n("isdefault") == 1 || s.rows("Credential", "UserID", r.uid()).size() == 1) OpsUser.setDefault(s, "Credential", r.uid(), c);
			return ok(s(c.get("CredentialID")));
		});
		s.op("DELETE_USER_CREDENTIAL", r -> s.del("Credential", "CredentialID", r.get("credentialid"), "UserID", r.uid()) > 0 ? ok() : err("游客信息不存在"));

		// addresses
		s.op("GET_USER_ADDRESS_LIST", r -> s.rows("Address", "UserID", r.uid()));
		s.op("EDIT_USER_ADDRESS", r -> {
			if (r.user() == null) return err("用户不存在");
			if (r.get("username").isEmpty() || r.get("address").isEmpty()) return err("请填写收货人和详细地址");
			if (!mobileOk(r.get("mobilephone"))) return err("请输入正确的手机号码");
			if (r.n("cityregionid") <= 0) return err("请选择所在地区");
			Map<String, Object> a = r.get("addressid").isEmpty() ? s.add("Address", "AddressID", s.nid("ad"), "UserID", r.uid())
					: s.one("Address", "AddressID", r.get("addressid"), "UserID", r.uid());
			if (a == null) return err("地址不存在");
			a.putAll(m("UserName", r.get("username"), "MobilePhone", r.get("mobilephone"), "ProvinceRegionID", r.n("provinceregionid"),
					"ProvinceName", r.get("provincename"), "CityRegionID", r.n("cityregionid"), "CityName", r.get("cityname"),
					"PostCode", r.get("postcode"), "Address", r.get("address"), "IsDefault", 2));
			if (r.n("isdefault") == 1 || s.rows("Address", "UserID", r.uid()).size() == 1) OpsUser.setDefault(s, "Address", r.uid(), a);
			return ok("保存成功");
		});
		s.op("DELETE_USER_ADDRESS", r -> s.del("Address", "AddressID", r.get("addressid"), "UserID", r.uid()) > 0 ? ok() : err("地址不存在"));

		// my orders
		s.op("GET_USER_ORDER_LIST", r -> {
			if (!r.p.containsKey("ordertype")) return OpsLegacy.legacyOrders(s, r);
			return map(filter(s.rows("Order", "UserID", r.uid()), o -> orderOfType(o, r.get("ordertype"))), o -> orderRow(s, o));
		});
		s.op("GET_USER_ORDER_GOODS", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> o : filter(s.rows("Order", "UserID", r.uid()), o -> orderOfType(o, r.get("ordertype"))))
				for (Map<String, Object> g : s.rows("OrderGoods", "OrderID", o.get("OrderID")))
					out.add(pick(g, "OrderID,GoodsID,GoodsType,GoodsName,TitleImage,BuyPrice,GoodsNumber"));
			return out;
		});
		s.op("END_ORDER", r -> {
			Map<String, Object> o = s.one("Order", "OrderID", r.get("orderid"));
			if (o == null || i(o.get("IsPay")) != 1) return err("订单不存在或未支付");
			if (i(o.get("IsEnd")) == 1) return err("订单已确认收货");
			o.putAll(m("IsEnd", 1, "OrderState", 4, "LogisticsState", 3, "IsSign", 1, "SignTime", now()));
			return ok();
		});
		s.op("GET_ORDER_REPLY_LIST", r -> map(s.rows("OrderGoods", "OrderID", r.get("orderid")),
				g -> pick(g, "GoodsID,GoodsName,TitleImage,IsReply,Praise,ReplyContent")));
		s.op("ORDER_GOODS_REPLY", r -> {
			Map<String, Object> g = s.one("OrderGoods", "OrderID", r.get("orderid"), "GoodsID", r.get("goodsid"));
			Map<String, Object> o = s.one("Order", "OrderID", r.get("orderid"), "UserID", r.uid());
			if (g == null || o == null) return err("订单商品不存在");
			if (i(g.get("IsReply")) == 1) return err("已评价");
			g.putAll(m("IsReply", 1, "Praise", Math.max(1, Math.min(5, r.n("praise"))), "ReplyContent", r.get("replycontent"), "ReplyTime", now()));
			if (s.one("OrderGoods", "OrderID", r.get("orderid"), "IsReply", 0) == null) o.put("IsReply", 1);
			return ok();
		});
		s.op("GET_ORDER_GOODS_VIRTUAL", r -> s.rows("VirtualCard", "OrderID", r.get("orderid"), "GoodsID", r.get("goodsid")));
		s.op("GET_GOODS_VIRTUAL_CARD_INFO", r -> {
			Map<String, Object> v = s.one("VirtualCard", "VirtualID", r.get("virtualid"));
			return v == null ? "" : v;
		});
		s.op("GET_GOODS_COMPANY_GRANT", r -> map(s.rows("GoodsGrant", "GoodsID", r.get("goodsid")), g -> pick(g, "CompanyName,Address,MobilePhone")));
	}
}
