// Stand-in backend operations: volunteer application, profile, settings, wallet, points, bank cards.
package stubserver;

import static stubserver.StubServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class OpsUser {
	private OpsUser() { }

	/** Moves the wallet balance and writes the ledger line (delta > 0 income, < 0 spending). */
	static void addMoney(StubServer s, Map<String, Object> u, double delta, String what) {
		u.put("MoneyLast", money(dbl(u.get("MoneyLast")) + delta));
		if (delta > 0) u.put("MoneySum", money(dbl(u.get("MoneySum")) + delta));
		else u.put("MoneyUse", money(dbl(u.get("MoneyUse")) - delta));
		s.add("MoneyLog", "UserID", u.get("UserID"), "TypeID", delta > 0 ? "1" : "2", "ProcessTypeName", what,
				"MoneyValue", money(Math.abs(delta)), "CreateTime", now());
	}

	/** Moves the V-point balance, writes the ledger line and updates the level. */
	static void addValue(StubServer s, Map<String, Object> u, double delta, String what) {
		if (delta == 0) return;
		u.put("VolunteerValueLast", num(dbl(u.get("VolunteerValueLast")) + delta));
		if (delta > 0) u.put("VolunteerValueSum", num(dbl(u.get("VolunteerValueSum")) + delta));
		else u.put("VolunteerValueUse", num(dbl(u.get("VolunteerValueUse")) - delta));
		s.add("ValueLog", "UserID", u.get("UserID"), "TypeID", delta > 0 ? "1" : "2", "ProcessTypeName", what,
				"VolunteerValue", num(Math.abs(delta)), "CreateTime", now());
		for (Map<String, Object> l : s.t("Level"))
			if (dbl(u.get("VolunteerValueSum")) >= i(l.get("MinValue"))) { u.put("LevelID", l.get("LevelID")); u.put("LevelName", l.get("LevelName")); }
	}

	/** The picture of a generated certificate: the user's name and volunteer time (at the organisation's jobs, for its certificate). */
	static byte[] certificate(StubServer s, Map<String, Object> cert) {
		Map<String, Object> u = s.one("User", "UserID", cert.get("UserID"));
		String company = s(cert.get("CompanyID"));
		int minutes = i(pick(u, "VolunteerMinuteSum").get("VolunteerMinuteSum"));
		if (!company.isEmpty()) {
			minutes = 0;
			for (Map<String, Object> w : s.rows("Work", "UserID", cert.get("UserID")))
				if (company.equals(s(pick(s.one("Job", "JobID", w.get("JobID")), "CompanyID").get("CompanyID")))) minutes += i(w.get("VolunteerMinute"));
		}
		String name = s(pick(u, "UserName").get("UserName")), time = "志愿服务时长：" + minutes / 60 + "小时" + (minutes % 60 == 0 ? "" : minutes % 60 + "分钟");
		return company.isEmpty() ? picture("志愿服务证书", name, time) : picture("志愿服务证书", name, time, OpsMain.companyName(s, company));
	}

	static Map<String, Object> nextLevel(StubServer s, Map<String, Object> u) {
		for (Map<String, Object> l : s.t("Level")) if (i(l.get("MinValue")) > i(u.get("VolunteerValueSum"))) return l;
		return null;
	}

	/** Makes one record the default (IsDefault 1) and the others 2. */
	static void setDefault(StubServer s, String table, String uid, Map<String, Object> rec) {
		for (Map<String, Object> r : s.rows(table, "UserID", uid)) r.put("IsDefault", r == rec ? 1 : 2);
	}

	static Map<String, Object> byDefault(StubServer s, String table, String uid) {
		Map<String, Object> d = s.one(table, "UserID", uid, "IsDefault", 1);
		return d != null ? d : s.one(table, "UserID", uid);
	}

	static Object ledger(StubServer s, String table, Req r, String type, String keys) {
		return map(s.rows(table, "UserID", r.uid(), "TypeID", type), x -> pick(x, keys));
	}

	static Op setField(StubServer s, String param, String field, boolean number) {
		return r -> {
			Map<String, Object> u = r.user();
			if (u == null) return err("用户不存在");
			u.put(field, number ? (Object) r.n(param) : r.get(param));
			return ok();
		};
	}

	static void register(StubServer s) {
		// volunteer application
		s.op("GET_VOLUNTEER_APPLY", r -> {
			Map<String, Object> u = r.user();
			if (u == null) return "";
			Map<String, Object> o = pick(u, "UserName,UserSex,CountryRegionID,CountryName,PartyID,AuthenticationType,IdentityCard,"
					+ "PassportCard,MobilePhone,Email,BirthdayDate,EducationID,Education,ProfessionID,Profession,OtherSkill,"
					+ "ProvinceRegionID,ProvinceName,CityRegionID,CityName,VolunteerState");
			o.put("PartyName", OpsMain.userView(s, u).get("PartyName"));
			return o;
		});
		s.op("EDIT_VOLUNTEER_APPLY", r -> {
			Map<String, Object> u = r.user();
			if (u == null) return err("用户不存在");
			if (i(u.get("VolunteerState")) == 3) return err("您已是认证志愿者");
			if (r.get("username").isEmpty() || r.get("authenticationcode").isEmpty()) return err("请填写完整的申请信息");
			if (r.n("authenticationtype") == 1 && !r.get("authenticationcode").matches("\\d{17}[\\dXx]")) return err("身份证号码格式不正确");
			if (!s.takeSmsCode(r.get("mobilephone"), r.get("verificationcode"))) return err("验证码错误或已失效");
			String[][] f = { { "username", "UserName" }, { "email", "Email" }, { "birthdaydate", "BirthdayDate" },
					{ "education", "Education" }, { "profession", "Profession" }, { "skill", "OtherSkill" },
					{ "countryname", "CountryName" }, { "provincename", "ProvinceName" }, { "cityname", "CityName" } };
			for (String[] k : f) u.put(k[1], r.get(k[0]));
			String[][] n = { { "usersex", "UserSex" }, { "partyid", "PartyID" }, { "authenticationtype", "AuthenticationType" },
					{ "educationid", "EducationID" }, { "professionid", "ProfessionID" }, { "countryid", "CountryRegionID" },
					{ "provinceregionid", "ProvinceRegionID" }, { "cityregionid", "CityRegionID" } };
			for (String[] k : n) u.put(k[1], r.n(k[0]));
			u.put(r.n("authenticationtype") == 2 ? "PassportCard" : "IdentityCard", r.get("authenticationcode"));
			u.put("IsVolunteer", 1);
			u.put("VolunteerState", 3);
			if (s(u.get("VolunteerCode")).isEmpty()) u.put("VolunteerCode", "V" + (110000 + i(s.nid(""))));
			if (s(u.get("IMUserName")).isEmpty()) {
				u.put("IMUserID", String.valueOf(10000 + i(s.nid(""))));
				u.put("IMUserName", "ygsj_" + u.get("UserID"));
				u.put("IMPassword", "pw_" + u.get("UserID"));
			}
			s.add("Message", "MessageID", s.nid("m"), "UserID", u.get("UserID"), "MessageTitle", "志愿者申请已通过",
					"MessageContent", "您的志愿者编号：" + u.get("VolunteerCode"), "CreateTime", now());
			return ok(s(u.get("VolunteerCode")));
		});
		s.op("GET_EDUCATION_LIST", r -> s.t("Education"));
		s.op("GET_PROFESSION_LIST", r -> s.t("Profession"));
		s.op("GET_PARTY_LIST", r -> map(s.t("Party"), p -> pick(p, "PartyID,PartyName")));

		// certificates, prizes, level
		s.op("GET_USER_COMMONWEAL_CERTIFICATE_LIST", r -> {
			List<Object> out = new ArrayList<>();
			out.add(m("CompanyID", "", "CompanyName", "个人志愿服务证书", "TemplateType", 0, "TemplateImage", "tpl0.jpg"));
			List<String> seen = new ArrayList<>();
			for (Map<String, Object> w : s.rows("Work", "UserID", r.uid())) {
				Map<String, Object> j = s.one("Job", "JobID", w.get("JobID"));
				if (j == null || seen.contains(s(j.get("CompanyID")))) continue;
				seen.add(s(j.get("CompanyID")));
				out.add(m("CompanyID", j.get("CompanyID"), "CompanyName", OpsMain.companyName(s, j.get("CompanyID")), "TemplateType", 1,
						"TemplateImage", "tpl1.jpg"));
			}
			return out;
		});
		Op cert = r -> {
			Map<String, Object> u = r.user();
			if (u == null || i(u.get("IsVolunteer")) != 1) return m("CertificateImageName", "");
			String name = "cert_" + r.uid() + (r.get("companyid").isEmpty() ? "" : "_" + r.get("companyid")) + ".png";
			if (s.one("Certificate", "CertificateImageName", name) == null)
				s.add("Certificate", "UserID", r.uid(), "CompanyID", r.get("companyid"), "TemplateType", r.n("templatetype"),
						"CertificateImageName", name, "CreateTime", now());
			return m("CertificateImageName", name);
		};
		s.op("GENERATE_USER_COMMONWEAL_CERTIFICATE", cert);
		s.op("GENERATE_USER_COMMONWEAL_CERTIFICATE_COMPANY", cert);
		s.op("GET_USER_PRIZE_LIST", r -> map(s.rows("Prize", "UserID", r.uid()),
				p -> pick(p, "PrizeID,TitleImage,GoodsName,CreateTime,TimeLimited,GoodsPrice,IsRedeem,IsEnd")));
		s.op("GET_USER_LEVEL_INFO", r -> {
			Map<String, Object> u = r.user();
			if (u == null) return "";
			Map<String, Object> o = pick(u, "HeadImage,Nickname,UserName,LoginName,IsVolunteer,VolunteerCode,LevelID,LevelName,VolunteerValueSum");
			Map<String, Object> next = nextLevel(s, u);
			o.put("NeedVolunteerValue", next == null ? 0 : i(next.get("MinValue")) - i(u.get("VolunteerValueSum")));
			return o;
		});

		// points and wallet
		s.op("GET_USER_VOLUNTEER_VALUE_GET", r -> ledger(s, "ValueLog", r, "1", "ProcessTypeName,CreateTime,TypeID,VolunteerValue"));
		s.op("GET_USER_VOLUNTEER_VALUE_PAY", r -> ledger(s, "ValueLog", r, "2", "ProcessTypeName,CreateTime,TypeID,VolunteerValue"));
		s.op("GET_USER_VOLUNTEER_VALUE_LAST", r -> r.user() == null ? "" : pick(r.user(), "VolunteerValueLast"));
		s.op("GET_USER_MONEY_GET", r -> ledger(s, "MoneyLog", r, "1", "ProcessTypeName,CreateTime,TypeID,MoneyValue"));
		s.op("GET_USER_MONEY_PAY", r -> ledger(s, "MoneyLog", r, "2", "ProcessTypeName,CreateTime,TypeID,MoneyValue"));
		s.op("GET_USER_REDPACKET_LIST", r -> map(s.rows("RedPacketValue", "UserID", r.uid()), v -> m("RedPacketProvider",
				s(pick(s.one("RedPacket", "RedPacketID", v.get("RedPacketID")), "RedPacketProviderShortName").get("RedPacketProviderShortName")),
				"MoneyValue", v.get("MoneyValue"), "CreateTime", v.get("CreateTime"))));

		// withdrawals
		s.op("GET_APPLY_CASH_INFO", r -> {
			Map<String, Object> u = r.user();
			if (u == null) return "";
			Map<String, Object> b = byDefault(s, "UserBank", r.uid());
			return m("UserBankID", s(pick(b, "UserBankID").get("UserBankID")), "BankID", s(pick(b, "BankID").get("BankID")),
					"BankName", pick(b, "BankName").get("BankName"), "BankAccountName", pick(b, "AccountName").get("AccountName"),
					"BankAccountCode", pick(b, "AccountCode").get("AccountCode"), "MoneyLast", u.get("MoneyLast"),
					"CashValueMin", "200", "CashValueMax", "10000");
		});
		s.op("USER_ALIPAY_CASH", r -> {
			Map<String, Object> u = r.user();
			double v = r.d("cashmoney");
			if (u == null) return err("用户不存在");
			if (r.get("accountcode").isEmpty()) return err("请选择提现银行卡");
			if (v < 200 || v > 10000) return err("单次提现金额须在200至10000元之间");
			if (v > dbl(u.get("MoneyLast")) + 1e-9) return err("余额不足");
			addMoney(s, u, -v, "提现");
			s.add("ApplyCash", "ApplyCashID", s.nid("ac"), "UserID", r.uid(), "CashMoney", money(v), "BankID", r.get("bankid"),
					"BankName", r.get("bankname"), "AccountName", r.get("accountname"), "AccountCode", r.get("accountcode"),
					"ApplyTime", now(), "PayTime", "", "CashState", 1, "IsReason", "");
			return ok("提现申请已提交");
		});
		s.op("GET_USER_APPLY_CASH_LIST", r -> map(s.rows("ApplyCash", "UserID", r.uid()), a -> pick(a, "ApplyCashID,ApplyTime,CashMoney,CashState")));
		s.op("GET_USER_APPLY_CASH_DETAIL", r -> {
			Map<String, Object> a = s.one("ApplyCash", "ApplyCashID", r.get("applycashid"));
			return a == null ? "" : pick(a, "ApplyCashID,CashMoney,BankName,AccountCode,AccountName,ApplyTime,PayTime,CashState,IsReason");
		});

		// bank cards
		s.op("GET_BANK_LIST", r -> s.t("Bank"));
		s.op("GET_USER_BANK_LIST", r -> map(s.rows("UserBank", "UserID", r.uid()),
				b -> pick(b, "UserBankID,BankID,BankName,AccountName,AccountCode,IsDefault")));
		s.op("EDIT_USER_BANK", r -> {
			if (r.user() == null) return err("用户不存在");
			if (r.n("bankid") <= 0 || r.get("accountname").isEmpty()) return err("请填写完整的银行卡信息");
			if (!r.get("accountcode").matches("\\d{12,19}")) return err("银行卡号格式不正确");
			Map<String, Object> b = r.get("userbankid").isEmpty() ? s.add("UserBank", "UserBankID", s.nid("b"), "UserID", r.uid())
					: s.one("UserBank", "UserBankID", r.get("userbankid"), "UserID", r.uid());
			if (b == null) return err("银行卡不存在");
			b.put("BankID", r.n("bankid"));
			b.put("BankName", r.get("bankname"));
			b.put("AccountName", r.get("accountname"));
			b.put("AccountCode", r.get("accountcode"));
			b.put("IsDefault", 2);
			if (r.n("isdefault") == 1 || s.rows("UserBank", "UserID", r.uid()).size() == 1) setDefault(s, "UserBank", r.uid(), b);
			return ok("保存成功");
		});
		s.op("DELETE_USER_BANK", r -> s.del("UserBank", "UserBankID", r.get("userbankid"), "UserID", r.uid()) > 0 ? ok() : err("银行卡不存在"));

		// system messages
		s.op("GET_USER_COMMON_MESSAGE_LIST", r -> {
			List<Map<String, Object>> l = page(s.rows("Message", "UserID", r.uid()), r, "MessageID");
			for (Map<String, Object> x : l) x.put("IsRead", 1);
			return map(l, x -> pick(x, "MessageID,MessageType,MessageTitle,MessageContent,CreateTime"));
		});

		// profile
		s.op("UPDATE_HEADIMAGE", r -> {
			Map<String, Object> u = r.user();
			if (u == null || r.get("headimage").isEmpty()) return err("上传头像失败");
			s.saveImages("User", r.get("headimage"), r.get("headimagedata"));
			u.put("HeadImage", r.get("headimage"));
			return ok();
		});
		s.op("EDIT_USERINFO", r -> {
			Map<String, Object> u = r.user();
			if (u == null) return err("用户不存在");
			if (r.get("nickname").length() > 20) return err("昵称不能超过20个字");
			u.put("Nickname", r.get("nickname"));
			u.put("UserName", r.get("username"));
			u.put("UserSex", r.n("usersex"));
			u.put("BirthdayDate", r.get("birthdaydate"));
			u.put("ProvinceRegionID", r.n("provinceregionid"));
			u.put("ProvinceName", r.get("provincename"));
			u.put("CityRegionID", r.n("cityregionid"));
			u.put("CityName", r.get("cityname"));
			return ok();
		});
		s.op("USER_MOBILE_CHANGE", r -> {
			Map<String, Object> u = r.user();
			String mobile = r.get("mobilephone");
			if (u == null) return err("用户不存在");
			if (!OpsMain.mobileOk(mobile)) return err("请输入正确的手机号码");
			if (s.one("User", "MobilePhone", mobile) != null) return err("该手机号码已被使用");
			if (!s.takeSmsCode(mobile, r.get("verificationcode"))) return err("验证码错误或已失效");
			u.put("MobilePhone", mobile);
			u.put("LoginName", mobile);
			return ok("手机号码修改成功");
		});
		s.op("USER_MOBILE_STATE_CHANGE", setField(s, "mobilestate", "MobilePhoneState", true));
		s.op("USER_IM_APPLYSTATE_SUBMIT", setField(s, "applystate", "IMApplyState", true));
		s.op("SEARCH_ENTERPRISE", r -> map(filter(s.t("Enterprise"), e -> matches(r, e, "EnterpriseName")), e -> pick(e, "EnterpriseID,EnterpriseName")));
		s.op("USER_ENTERPRISE_EDIT", r -> !r.get("enterpriseid").isEmpty() && s.one("Enterprise", "EnterpriseID", r.get("enterpriseid")) == null
				? err("单位不存在") : setField(s, "enterpriseid", "EnterpriseID", false).run(r));
		s.op("USER_PARTY_EDIT", r -> s.one("Party", "PartyID", r.get("partyid")) == null ? err("请选择政治面貌") : setField(s, "partyid", "PartyID", true).run(r));

		// rankings (orphan screen)
		s.op("GET_ENTERPRISE_TYPE", r -> s.t("EnterpriseType"));
		s.op("GET_ENTERPRISE_TRADE_TYPE", r -> s.t("EnterpriseTradeType"));
		s.op("GET_ENTERPRISE_SCALE", r -> s.t("EnterpriseScale"));
		s.op("GET_ENTERPRISE_VALUE_COUNT", r -> s.t("EnterpriseValueCount"));
		s.op("GET_ENTERPRISE_VALUE_ORDER", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> e : s.t("Enterprise")) {
				int v = 0;
				for (Map<String, Object> u : s.rows("User", "EnterpriseID", e.get("EnterpriseID"))) v += i(u.get("VolunteerValueSum"));
				l.add(m("EnterpriseID", e.get("EnterpriseID"), "EnterpriseName", e.get("EnterpriseName"), "EnterpriseValue", v));
			}
			return rank(l, "EnterpriseValue");
		});
		s.op("GET_VOLUNTEER_VALUE_ORDER", r -> rank(volunteers(s, "VolunteerValueSum"), "VolunteerValueSum"));
		s.op("GET_VOLUNTEER_VALUE_USE_ORDER", r -> rank(volunteers(s, "VolunteerValueUse"), "VolunteerValueUse"));
		s.op("GET_USER_VOLUNTEERVALUE_ORDER", r -> {
			Map<String, Object> u = r.user();
			if (u == null) return "";
			int mine = i(u.get("VolunteerValueSum")), over = 0;
			for (Map<String, Object> x : s.rows("User", "IsVolunteer", 1)) if (i(x.get("VolunteerValueSum")) < mine) over++;
			return m("OverNumber", over, "VolunteerValueSum", mine);
		});
	}

	private static List<Map<String, Object>> volunteers(StubServer s, String key) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> u : s.rows("User", "IsVolunteer", 1))
			l.add(m("UserID", u.get("UserID"), "HeadImage", u.get("HeadImage"), "ShowName", OpsMain.showName(u), key, i(u.get(key))));
		return l;
	}

	private static List<Map<String, Object>> rank(List<Map<String, Object>> l, String key) {
		l.sort(Comparator.comparingInt(x -> -i(x.get(key))));
		for (int k = 0; k < l.size(); k++) l.get(k).put("OrderNumber", k + 1);
		return l;
	}
}
