// Stand-in backend operations: start, sign-in and the four main tabs, plus shared row views.
package stubserver;

import static stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class OpsMain {
	private OpsMain() { }

	/** The UploadFiles folder that imagescontentname/imagescontentdata of an operation go to. */
	static String folderOf(String op) {
		return op.startsWith("TIMELINE") ? "Timeline" : "Commonweal";
	}

	// shared views

	/** A user as GET_USERINFO / USER_LOGIN send it. */
	static Map<String, Object> userView(StubServer s, Map<String, Object> u) {
		Map<String, Object> o = new java.util.LinkedHashMap<>(u);
		o.remove("PayPassword");
		o.remove("JobTypeIDs");
		Map<String, Object> ent = s.one("Enterprise", "EnterpriseID", u.get("EnterpriseID"));
		Map<String, Object> party = s.one("Party", "PartyID", u.get("PartyID"));
		o.put("EnterpriseName", ent == null ? "" : ent.get("EnterpriseName"));
		o.put("PartyName", party == null ? "" : party.get("PartyName"));
		o.put("PartyImage", party == null ? "" : party.get("PartyImage"));
		o.put("HasCommonwealJobType", s(u.get("JobTypeIDs")).isEmpty() ? 0 : 1);
		o.put("HasPayPassword", s(u.get("PayPassword")).isEmpty() ? "FALSE" : "TRUE");
		o.put("TimelineTitleImage", OpsSocial.timelineTitleImage(s, u.get("UserID")));
		return o;
	}

	static String showName(Map<String, Object> u) {
		if (u == null) return "";
		if (!s(u.get("Nickname")).isEmpty()) return s(u.get("Nickname"));
		return !s(u.get("UserName")).isEmpty() ? s(u.get("UserName")) : s(u.get("LoginName"));
	}

	static String companyName(StubServer s, Object companyId) {
		return s(pick(s.one("Company", "CompanyID", companyId), "CompanyName").get("CompanyName"));
	}

	/** Job list row: superset of JOB-ITEM, JOB3-ITEM and the map marker fields. */
	static Map<String, Object> jobItem(StubServer s, Map<String, Object> j) {
		Map<String, Object> o = pick(j, "JobID,JobName,JobNameColor,TitleImage,BusinessType,CompanyID,ChildID,Address,"
				+ "Longitude,Latitude,IsSignUp,BeginTimeSignUp,BeginTimeJob,EndTimeJob,SignUpMax,IsRedPacket,"
				+ "IsSubsidyWork,SubsidyWork,SubsidyType,IsPrize,IsEnd");
		o.put("HasSignUpMax", i(j.get("SignUpMax")) > 0 ? 1 : 0);
		o.put("SignUpConfirmNumber", s.rows("JobUser", "JobID", j.get("JobID"), "IsSignUpConfirm", 2).size());
		Map<String, Object> c = s.one("Company", "CompanyID", j.get("CompanyID"));
		o.put("CompanyName", pick(c, "CompanyName").get("CompanyName"));
		o.put("ChildID", pick(c, "ChildID").get("ChildID"));
		return o;
	}

	static boolean isEvent(Map<String, Object> j) { return i(j.get("BusinessType")) == 3; }

	/** Jobs of one kind (businesstype 3 = events, else job posts) in the requested city, open ones first. */
	static List<Map<String, Object>> jobs(StubServer s, Req r, boolean events) {
		List<Map<String, Object>> l = filter(s.t("Job"), j -> isEvent(j) == events && inRegion(j, r));
		l.sort(Comparator.comparingInt(j -> -i(j.get("IsEnd")) - i(j.get("IsSignUp"))));
		return l;
	}

	/** Goods list row; IsVolunteerValue 1 when the goods' volunteer-value limit covers its price. */
	static Map<String, Object> goodsItem(StubServer s, Map<String, Object> g) {
		Map<String, Object> o = pick(g, "GoodsID,GoodsName,TitleImage,DiscountPrice,IsTimeLimited");
		double rate = dbl(s.setting().get("ExchangeRate"));
		o.put("IsVolunteerValue", dbl(g.get("VolunteerValueMax")) * rate >= dbl(g.get("DiscountPrice")) - 1e-9 ? 1 : 0);
		return o;
	}

	static boolean onSale(Map<String, Object> g) {
		return i(g.get("SoldOut")) == 1 && i(g.get("DeleteFlag")) == 1 && i(g.get("IsTimeOut")) == 0;
	}

	/** The row an IM peer (user or organisation account) is shown with. */
	static Map<String, Object> imPeer(StubServer s, String me, String imName, boolean company) {
		if (company) {
			Map<String, Object> c = s.one("Company", "IMUserName", imName);
			if (c == null) return null;
			return m("IMUserID", c.get("IMUserName"), "IMUserName", c.get("IMUserName"), "UserID", c.get("CompanyID"),
					"CompanyID", c.get("CompanyID"), "LoginName", c.get("MobilePhone"), "Nickname", c.get("CompanyName"),
					"UserName", c.get("CompanyName"), "HeadImage", c.get("TitleImage"), "IsCompany", 1,
					"IsFriend", s.one("Concern", "UserID", me, "CompanyID", c.get("CompanyID")) == null ? 0 : 1);
		}
		Map<String, Object> u = s.one("User", "IMUserName", imName);
		if (u == null) return null;
		return m("IMUserID", u.get("IMUserID"), "IMUserName", u.get("IMUserName"), "UserID", u.get("UserID"),
				"CompanyID", "", "LoginName", u.get("LoginName"), "Nickname", u.get("Nickname"), "UserName", u.get("UserName"),
				"HeadImage", u.get("HeadImage"), "IsCompany", 0, "IsFriend", isFriend(s, me, u.get("UserID")) ? 1 : 0);
	}

	static boolean isFriend(StubServer s, Object a, Object b) {
		return s.one("Friend", "UserID", a, "UserIDFriend", b) != null;
	}

	static boolean mobileOk(String m) { return m.matches("1\\d{10}"); }

	// operations

	static void register(StubServer s) {
		s.op("GET_APP_VERSION_ANDROID", r -> {
			Map<String, Object> v = s.one("AppVersion", "TypeID", r.get("typeid").isEmpty() ? "1" : r.get("typeid"));
			Map<String, Object> o = pick(v, "IsUpgrade,VersionOtherName,VersionName,VersionFileName,VersionFileUrl,UpgradeContent");
			o.put("IsValid", v == null || r.n("versioncode") >= i(v.get("VersionCode")) ? 1 : 0);
			o.putAll(pick(s.setting(), "IsClearCache,IsDeleteDatabase"));
			return o;
		});
		s.op("GET_REGION_PROVINCE_LIST", r -> s.t("RegionProvince"));
		s.op("GET_REGION_CITY_LIST", r -> s.t("RegionCity"));
		s.op("GET_REGION_CITY_HOT_LIST", r -> map(s.rows("RegionCity", "IsHot", 1),
				c -> pick(c, "RegionID,ParentID,RegionLevel,RegionName,JianPin,PinYin,IsCapital,Longitude,Latitude,ThisOrder")));
		s.op("GET_SYS_INIT_INFO", r -> pick(s.setting(), "RefreshTime"));
		s.op("TIMER_COMMUNICATE_SERVER", r -> {
			Map<String, Object> u = r.user();
			if (u == null) return "[]";
			if (r.n("isuploadlocation") == 1 && r.d("latitude") != 0) {
				u.put("Latitude", r.d("latitude"));
				u.put("Longitude", r.d("longitude"));
			}
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> n : s.rows("Notice", "UserID", r.uid(), "IsSent", 0)) {
				n.put("IsSent", 1);
				out.add(0, pick(n, "TypeID,MessageName,BusinessID"));
			}
			return out;
		});
		Op sendCode = r -> {
			String mobile = r.get("mobilephone");
			if (!mobileOk(mobile)) return err("请输入正确的手机号码");
			s.newSmsCode(mobile);
			return ok("验证码已发送");
		};
		s.op("GET_VERIFICATION_CODE", sendCode);
		s.op("GET_VERIFICATION_CODE_MOBILE_CHANGE", r -> {
			if (s.one("User", "MobilePhone", r.get("mobilephone")) != null) return err("该手机号码已被使用");
			return sendCode.run(r);
		});
		s.op("USER_LOGIN", r -> {
			String mobile = r.get("mobilephone");
			if (!mobileOk(mobile) || !s.takeSmsCode(mobile, r.get("verificationcode"))) return "";
			Map<String, Object> u = s.one("User", "MobilePhone", mobile);
			if (u == null) {
				String id = s.nid("u");
				u = s.add("User", "UserID", id, "LoginName", mobile, "MobilePhone", mobile, "QRCodeImageIn", "qr_" + id + ".png");
			}
			return userView(s, u);
		});
		s.op("GET_USERINFO", r -> {
			Map<String, Object> u = r.user();
			return u == null ? "" : userView(s, u);
		});
		s.op("USER_LOGOFF", r -> {
			if (s.del("User", "UserID", r.uid()) == 0) return err("用户不存在");
			s.del("Friend", "UserID", r.uid());
			s.del("Friend", "UserIDFriend", r.uid());
			return ok("账号已注销");
		});
		s.op("GET_COMMONWEAL_JOB_TYPE", r -> {
			String ids = s(pick(r.user(), "JobTypeIDs").get("JobTypeIDs"));
			return map(s.t("JobType"), t -> {
				Map<String, Object> o = pick(t, "TypeID,ParentType,TypeLevel,TypeName,ThisOrder");
				o.put("IsSelected", csvHas(ids, t.get("TypeID")) ? 1 : 0);
				return o;
			});
		});
		s.op("UPDATE_USER_COMMONWEAL_JOB_TYPE", r -> {
			Map<String, Object> u = r.user();
			if (u == null) return err("请先登录");
			List<String> ids = new ArrayList<>();
			for (String id : r.get("typeids").split(","))
				if (s.one("JobType", "TypeID", id.trim()) != null && !ids.contains(id.trim())) ids.add(id.trim());
			u.put("JobTypeIDs", String.join(",", ids));
			return ok();
		});
		s.op("GET_USER_COMMONWEAL_JOB_TYPE", r -> {
			Map<String, Object> u = r.user();
			if (u == null) return "[]";
			return map(filter(s.t("JobType"), t -> csvHas(u.get("JobTypeIDs"), t.get("TypeID"))), t -> pick(t, "TypeID,TypeName"));
		});
		s.op("GET_COMMONWEAL_JOB_RECOMMEND", r -> {
			Map<String, Object> u = r.user();
			List<Map<String, Object>> l = jobs(s, r, false);
			if (u != null) l.sort(Comparator.comparingInt(j -> csvHas(u.get("JobTypeIDs"), j.get("TypeID")) ? 0 : 1));
			return map(l.subList(0, Math.min(10, l.size())), j -> jobItem(s, j));
		});
		s.op("GET_COMMONWEAL_JOB_RECOMMEND3", r -> {
			List<Map<String, Object>> l = jobs(s, r, true);
			return map(l.subList(0, Math.min(10, l.size())), j -> jobItem(s, j));
		});
		s.op("GET_NEWS_RECOMMEND", r -> map(filter(s.t("News"), n -> r.get("typeid").isEmpty() || s(n.get("TypeID")).equals(r.get("typeid"))),
				n -> pick(n, "InfoID,InfoName,CreateTime,TitleImage")));
		s.op("GET_QUESTIONNAIRE", r -> {
			Map<String, Object> q = s.one("Questionnaire", "IsActive", 1);
			return q == null ? "" : pick(q, "QuestionnaireID,Title");
		});
		s.op("GET_GOODS_TYPE_TOP", r -> map(s.rows("GoodsType", "IsTop", 1), t -> pick(t, "TypeID,TypeName,TitleImage")));
		s.op("GET_GOODS_RECOMMEND", r -> map(filter(s.t("Goods"), g -> i(g.get("IsRecommend")) == 1 && onSale(g) && inRegion(g, r)),
				g -> goodsItem(s, g)));
		s.op("GET_SHOPPINGCART_NUM", r -> {
			int n = 0;
			for (Map<String, Object> c : s.rows("Cart", "UserID", r.uid())) n += i(c.get("GoodsNumber"));
			return m("ShoppingCartNum", n);
		});
		s.op("GET_IM_USER_INFO", r -> {
			Map<String, Object> u = r.user();
			List<Object> out = new ArrayList<>();
			String[] names = r.get("imusernames").split(","), keys = r.get("imappkeys").split(",", -1);
			for (int k = 0; k < names.length; k++) {
				String key = k < keys.length ? keys[k] : "";
				boolean company = u != null && key.equals(s(u.get("IMCompanyAppKey")));
				Map<String, Object> peer = imPeer(s, r.uid(), names[k].trim(), company);
				if (peer != null) { peer.put("IMAppKey", key); out.add(peer); }
			}
			return out;
		});
		s.op("GET_IM_CONVERSATION_USER", r -> {
			List<Object> out = new ArrayList<>();
			for (int pass = 0; pass < 2; pass++)
				for (String n : r.get(pass == 0 ? "imusernames" : "imusernamescompany").split(",")) {
					Map<String, Object> peer = imPeer(s, r.uid(), n.replace("'", "").trim(), pass == 1);
					if (peer != null) out.add(peer);
				}
			return out;
		});
		s.op("GET_USER_NEW_APPLY_MESSAGE_COUNT", r -> m("NewApplyMessageCount", OpsSocial.newApplyCount(s, r.uid())));
		s.op("GET_USER_NEW_MESSAGE_COUNT", r -> {
			int company = 0, confirm = 0;
			for (Map<String, Object> c : s.rows("Concern", "UserID", r.uid())) company += i(c.get("NewMessageCount"));
			for (Map<String, Object> j : s.rows("JobUser", "UserID", r.uid())) confirm += i(j.get("NewJobConfirmCount"));
			return m("NewCommonMessageCount", s.rows("Message", "UserID", r.uid(), "IsRead", 0).size(),
					"NewCompanyMessageCount", company, "NewJobConfirmCount", confirm);
		});
	}
}
