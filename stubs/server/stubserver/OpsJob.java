// Stand-in backend operations: jobs, events, check-in, my jobs, red packets, organisations, activities, gifts, news.
package stubserver;

import static stubserver.OpsMain.*;
import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OpsJob {
	private OpsJob() { }

	static Map<String, Object> job(StubServer s, Object id) { return s.one("Job", "JobID", id); }

	/** Gives the job's prize when it is handed out at this step (1 sign-up, 3 check-in, 4 submit); null when none. */
	static Map<String, Object> prize(StubServer s, Map<String, Object> u, Map<String, Object> j, int step) {
		if (i(j.get("IsPrize")) != 1 || i(j.get("GetPrizeStep")) != step) return null;
		if (i(j.get("PrizeType")) == 1 && s.one("Prize", "UserID", u.get("UserID"), "JobID", j.get("JobID")) != null) return null;
		Map<String, Object> g = s.one("Goods", "GoodsID", j.get("PrizeGoodsID"));
		String img = s(pick(g, "TitleImage").get("TitleImage"));
		s.add("Prize", "PrizeID", s.nid("p"), "UserID", u.get("UserID"), "JobID", j.get("JobID"), "GoodsID", j.get("PrizeGoodsID"),
				"GoodsName", j.get("PrizeName"), "TitleImage", img, "CreateTime", today(), "TimeLimited", day(90),
				"GoodsPrice", money(dbl(pick(g, "GoodsPrice").get("GoodsPrice"))), "IsRedeem", 0, "IsEnd", 0);
		return m("GetPrizeStep", step, "PrizeName", j.get("PrizeName"), "PrizeImageName", img);
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat2 - lat1) / 2, b = Math.toRadians(lng2 - lng1) / 2;
		double h = Math.sin(a) * Math.sin(a) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(b) * Math.sin(b);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	/** Check-in (到访) or check-out (离访); the last check of the day makes the work session and credits the user. */
	static Object check(StubServer s, Map<String, Object> u, String jobId) {
		Map<String, Object> j = job(s, jobId);
		if (u == null || j == null) return err("打卡信息有误");
		Map<String, Object> ju = s.one("JobUser", "JobID", jobId, "UserID", u.get("UserID"));
		if (ju == null || i(ju.get("IsSignUpConfirm")) != 2) return err("您未报名该岗位或报名尚未确认");
		if (i(j.get("IsEnd")) != 1) return err("该工作已结束");
		if (i(j.get("IsCheckRange")) == 1 && dbl(u.get("Latitude")) != 0
				&& km(dbl(u.get("Latitude")), dbl(u.get("Longitude")), dbl(j.get("Latitude")), dbl(j.get("Longitude"))) * 1000 > i(j.get("CheckRange")))
			return err("不在打卡范围内");
		List<Map<String, Object>> done = filter(s.rows("Check", "JobID", jobId, "UserID", u.get("UserID")), c -> s(c.get("CheckTime")).startsWith(today()));
		int max = i(j.get("CheckType")) == 1 ? 2 : 1;
		if (done.size() >= max) return err("今日已完成打卡");
		int type = done.isEmpty() ? 1 : 2;
		String time = now();
		s.add("Check", "CheckID", s.nid("k"), "JobID", jobId, "UserID", u.get("UserID"), "JobName", j.get("JobName"), "CheckType", type,
				"CheckTypeName", type == 1 ? "到访" : "离访", "CheckTime", time);
		Map<String, Object> info = m("GetPrizeStep", 0, "JobName", j.get("JobName"), "CheckTime", time, "PrizeName", "", "PrizeImageName", "");
		if (done.size() + 1 == max) {
			int minutes = i(j.get("VolunteerMinute")), value = i(j.get("VolunteerValue"));
			Map<String, Object> rp = s.one("RedPacket", "JobID", jobId);
			s.add("Work", "WorkID", s.nid("w"), "JobUserID", ju.get("JobUserID"), "JobID", jobId, "UserID", u.get("UserID"), "JobName", j.get("JobName"),
					"BeginTimeJob", done.isEmpty() ? time : done.get(0).get("CheckTime"), "EndTimeJob", time, "VolunteerMinute", minutes,
					"VolunteerValue", value, "IsRedPacket", rp == null ? 0 : 1, "RedPacketID", rp == null ? "" : rp.get("RedPacketID"),
					"IsSubsidyWork", j.get("IsSubsidyWork"), "SubsidyType", j.get("SubsidyType"), "SubsidyWork", j.get("SubsidyWork"));
			ju.put("IsJob", 1);
			ju.put("NewJobConfirmCount", i(ju.get("NewJobConfirmCount")) + 1);
			u.put("VolunteerMinuteSum", i(u.get("VolunteerMinuteSum")) + minutes);
			u.put("VolunteerDays", i(u.get("VolunteerDays")) + 1);
			OpsUser.addValue(s, u, value, "公益工作");
			if (i(j.get("IsSubsidyWork")) == 1) OpsUser.addMoney(s, u, dbl(j.get("SubsidyWork")), "工作补贴");
			s.add("Notice", "UserID", u.get("UserID"), "TypeID", 41, "MessageName", "您参加的“" + j.get("JobName") + "”已确认", "BusinessID", jobId);
			Map<String, Object> p = prize(s, u, j, 3);
			if (p != null) info.putAll(p);
		}
		return ok(JSON.toJSONString(info));
	}

	/** The job id inside a site QR text such as "YGSJ-GYGZ-j1". */
	static String jobOfQr(String qr) {
		int at = qr.indexOf("YGSJ-G");
		return at < 0 ? "" : qr.substring(Math.min(qr.length(), at + 9)).replaceAll("^[-:,=_ ]+", "").trim();
	}

	static Map<String, Object> jobUserRow(StubServer s, Map<String, Object> ju) {
		Map<String, Object> j = job(s, ju.get("JobID"));
		Map<String, Object> o = pick(j, "JobID,JobName,TitleImage,BeginTimeJob,EndTimeJob,IsNeedSubmit,IsRedPacket,IsSubsidyWork,SubsidyWork,"
				+ "SubsidyType,IsPrize,PrizeType,CheckType,IsCheckRange,CheckRange,IsUploadImage");
		o.putAll(pick(ju, "JobUserID,IsSignUpConfirm,IsJob,SubmitState,NewJobConfirmCount"));
		int value = 0;
		for (Map<String, Object> w : s.rows("Work", "JobUserID", ju.get("JobUserID"))) value += i(w.get("VolunteerValue"));
		Map<String, Object> p = s.one("Prize", "UserID", ju.get("UserID"), "JobID", ju.get("JobID"));
		o.put("VolunteerValue", value);
		o.put("IsEnd", j != null && i(j.get("IsEnd")) == 1 ? 1 : 2);
		o.put("JobIsEnd", o.get("IsEnd"));
		o.put("SubsidyRemarks", i(o.get("IsSubsidyWork")) == 1 ? "每" + (i(o.get("SubsidyType")) == 2 ? "小时" : "次") + o.get("SubsidyWork") + "元" : "");
		o.put("PrizeDistributeID", p == null ? "" : p.get("PrizeID"));
		return o;
	}

	static Map<String, Object> companyRow(StubServer s, Map<String, Object> c, String uid) {
		Map<String, Object> o = pick(c, "CompanyID,CompanyName,TitleImage,Address,Longitude,Latitude,MobilePhone,IMUserName,ChildID,TypeID");
		int replies = 0;
		for (Map<String, Object> w : s.rows("Work", "IsReplyVolunteer", 1))
			if (s(pick(job(s, w.get("JobID")), "CompanyID").get("CompanyID")).equals(s(c.get("CompanyID")))) replies++;
		Map<String, Object> con = s.one("Concern", "UserID", uid, "CompanyID", c.get("CompanyID"));
		o.put("ConcernCount", s.rows("Concern", "CompanyID", c.get("CompanyID")).size());
		o.put("ReplyCount", replies);
		o.put("IsConcern", con == null ? 0 : 1);
		o.put("NewJobCount", con == null ? 0 : i(con.get("NewMessageCount")));
		o.put("NewMessageCount", o.get("NewJobCount"));
		return o;
	}

	static List<Map<String, Object>> replies(StubServer s, Object companyId, Object jobId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> w : s.rows("Work", "IsReplyVolunteer", 1)) {
			Map<String, Object> j = job(s, w.get("JobID"));
			if (j == null || (jobId != null && !s(jobId).equals(w.get("JobID"))) || (companyId != null && !s(companyId).equals(j.get("CompanyID")))) continue;
			Map<String, Object> o = pick(w, "WorkID,PraiseVolunteer,ReplyContentVolunteer,OtherImagesVolunteer,ReplyVolunteerTime");
			String name = showName(s.one("User", "UserID", w.get("UserID")));
			o.put("ShowName", name);
			o.put("UserName", name);
			o.put("ReplyTime", w.get("ReplyVolunteerTime"));
			out.add(o);
		}
		return out;
	}

	static Map<String, Object> actItem(StubServer s, Map<String, Object> a) {
		Map<String, Object> o = pick(a, "ActivityID,ActivityType,ActivityName,TitleImage,CompanyID,ChildID,Longitude,Latitude,IsEnd,BeginTime,InfoContent");
		o.put("CompanyName", companyName(s, a.get("CompanyID")));
		return o;
	}

	static Map<String, Object> giftRow(StubServer s, Map<String, Object> o, String type) {
		Map<String, Object> r = pick(o, "OrderID,GiftImage,GiftName,PayTime,GiftPrice");
		r.put("TypeID", type);
		return r;
	}

	static void register(StubServer s) {
		// job lists and maps
		s.op("GET_COMMONWEAL_JOB_MAP_DATA", r -> map(filter(jobs(s, r, r.n("businesstype") == 3), j -> {
			Map<String, Object> c = s.one("Company", "CompanyID", j.get("CompanyID"));
			return (r.n("companycommonwealtypeid") == 0 || r.n("companycommonwealtypeid") == i(pick(c, "TypeID").get("TypeID")))
					&& (r.get("commonwealjobtypeids").isEmpty() || csvHas(r.get("commonwealjobtypeids"), j.get("TypeID")))
					&& (matches(r, j, "JobName", "Address") || matches(r, c, "CompanyName"));
		}), j -> jobItem(s, j)));
		s.op("GET_COMMONWEAL_JOB_SEARCH", r -> r.get("searchwords").isEmpty() ? new ArrayList<>()
				: map(filter(jobs(s, r, r.n("businesstype") == 3), j -> matches(r, j, "JobName", "Address", "InfoContent")), j -> jobItem(s, j)));
		s.op("GET_COMPANY_COMMONWEAL_TYPE", r -> map(s.t("CompanyType"), t -> pick(t, "TypeID,TypeName,ThisOrder")));

		// job detail and sign-up
		s.op("GET_COMMONWEAL_JOB", r -> {
			Map<String, Object> j = job(s, r.get("jobid"));
			if (j == null) return m();
			Map<String, Object> o = new java.util.LinkedHashMap<>(j);
			o.putAll(jobItem(s, j));
			Map<String, Object> c = s.one("Company", "CompanyID", j.get("CompanyID"));
			Map<String, Object> ju = s.one("JobUser", "JobID", j.get("JobID"), "UserID", r.uid());
			Map<String, Object> t = s.one("JobType", "TypeID", j.get("TypeID"));
			o.put("CompanyTitleImage", pick(c, "TitleImage").get("TitleImage"));
			o.put("CompanyIMUserName", pick(c, "IMUserName").get("IMUserName"));
			o.put("IsCompanyConcern", s.one("Concern", "UserID", r.uid(), "CompanyID", j.get("CompanyID")) == null ? 0 : 1);
			o.put("BeginTimeSignUp", j.get("BeginTimeSignUp") + " ~ " + j.get("EndTimeSignUp"));
			o.put("BeginTimeSignUpDay", s(j.get("BeginTimeSignUp")).replaceAll("^\\d{4}-", ""));
			o.put("TypeNames", pick(t, "TypeName").get("TypeName"));
			o.put("ChildLongitude", s(j.get("Longitude")));
			o.put("ChildLatitude", s(j.get("Latitude")));
			o.put("ChildAddress", j.get("Address"));
			o.put("ChildAddressPosition", "");
			o.put("InfoContentForShare", s(j.get("InfoContent")).replaceAll("<[^>]*>", ""));
			o.put("UserIsSignUp", ju == null || i(ju.get("IsSignUpConfirm")) == 3 ? 0 : 1);
			o.put("IsSignUpConfirm", ju == null ? 0 : ju.get("IsSignUpConfirm"));
			return o;
		});
		s.op("COMMONWEAL_JOB_SIGNUP", r -> {
			Map<String, Object> u = r.user(), j = job(s, r.get("jobid"));
			if (u == null || j == null) return err("岗位不存在");
			if (i(u.get("IsVolunteer")) != 1) return err("请先申请成为志愿者");
			if (i(j.get("IsEnd")) != 1 || i(j.get("IsSignUp")) != 1) return err("报名已结束");
			Map<String, Object> ju = s.one("JobUser", "JobID", j.get("JobID"), "UserID", r.uid());
			if (ju != null && i(ju.get("IsSignUpConfirm")) != 3) return err("您已报名");
			int taken = filter(s.rows("JobUser", "JobID", j.get("JobID")), x -> i(x.get("IsSignUpConfirm")) != 3).size();
			if (i(j.get("SignUpMax")) > 0 && taken >= i(j.get("SignUpMax"))) return err("报名人数已满");
			if (ju != null) s.del("JobUser", "JobUserID", ju.get("JobUserID"));
			s.add("JobUser", "JobUserID", s.nid("ju"), "JobID", j.get("JobID"), "UserID", r.uid(),
					"IsSignUpConfirm", i(j.get("NeedSignUpConfirm")) == 1 ? 1 : 2, "SignUpTime", now());
			Map<String, Object> p = prize(s, u, j, 1);
			return ok(p == null ? "" : JSON.toJSONString(p));
		});
		s.op("COMMONWEAL_COMPANY_UPDATE_CONCERN", r -> {
			if (r.user() == null || s.one("Company", "CompanyID", r.get("companyid")) == null) return err("机构不存在");
			s.del("Concern", "UserID", r.uid(), "CompanyID", r.get("companyid"));
			if (r.n("isconcern") == 1) s.add("Concern", "UserID", r.uid(), "CompanyID", r.get("companyid"));
			return ok();
		});

		// who signed up
		s.op("GET_COMMONWEAL_JOB_SIGNUP_USER_CONFIRM", r -> map(page(s.rows("JobUser", "JobID", r.get("jobid"), "IsSignUpConfirm", 2), r, "JobUserID"), ju -> {
			Map<String, Object> o = pick(s.one("User", "UserID", ju.get("UserID")), "UserID,Nickname,UserName,VolunteerCode,HeadImage,IMUserID,IMUserName");
			o.put("JobUserID", ju.get("JobUserID"));
			return o;
		}));
		s.op("GET_COMMONWEAL_JOB_SIGNUP_USER_MAP", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> ju : s.rows("JobUser", "JobID", r.get("jobid"), "IsSignUpConfirm", 2)) {
				Map<String, Object> u = s.one("User", "UserID", ju.get("UserID"));
				if (u == null || dbl(u.get("Latitude")) == 0) continue;
				Map<String, Object> v = userView(s, u), party = s.one("Party", "PartyID", u.get("PartyID"));
				Map<String, Object> o = pick(v, "UserID,LoginName,UserName,Nickname,VolunteerCode,HeadImage,EnterpriseName,PartyID,PartyName,"
						+ "PartyImage,Longitude,Latitude,IMUserID,IMUserName");
				o.put("PartyNameShort", pick(party, "PartyNameShort").get("PartyNameShort"));
				List<String> skills = new ArrayList<>();
				for (String k : s(u.get("SkillTypeID")).split(",")) skills.add(s(pick(s.one("Skill", "SkillTypeID", k), "SkillTypeName").get("SkillTypeName")));
				o.put("SkillTypeName", String.join(" ", skills).trim());
				out.add(o);
			}
			return out;
		});

		// guest book and reviews, writing
		s.op("GET_COMMONWEAL_JOB_GUEST_BOOK", r -> map(s.rows("GuestBook", "JobID", r.get("jobid")), g -> {
			Map<String, Object> u = s.one("User", "UserID", g.get("UserID"));
			Map<String, Object> o = pick(g, "GuestBookID,UserID,CreateTime,MessageContent,ImagesContent");
			o.putAll(pick(u, "HeadImage,IMUserID,IMUserName"));
			o.put("ShowName", showName(u));
			o.put("PraiseCount", s.rows("GuestBookPraise", "GuestBookID", g.get("GuestBookID")).size());
			o.put("IsPraise", s.one("GuestBookPraise", "GuestBookID", g.get("GuestBookID"), "UserID", r.uid()) == null ? 0 : 1);
			return o;
		}));
		s.op("COMMONWEAL_JOB_GUEST_BOOK_SUBMIT", r -> {
			if (r.user() == null || job(s, r.get("jobid")) == null) return err("岗位不存在");
			if (r.get("messagecontent").isEmpty()) return err("请输入评论内容");
			s.add("GuestBook", "GuestBookID", s.nid("gb"), "JobID", r.get("jobid"), "UserID", r.uid(), "CreateTime", now(),
					"MessageContent", r.get("messagecontent"), "ImagesContent", r.get("imagescontentname"));
			return ok("评论成功");
		});
		s.op("COMMONWEAL_JOB_GUEST_BOOK_PRAISE", r -> {
			if (r.user() == null || s.one("GuestBook", "GuestBookID", r.get("guestbookid")) == null) return err("评论不存在");
			if (s.del("GuestBookPraise", "GuestBookID", r.get("guestbookid"), "UserID", r.uid()) > 0) return ok("-1");
			s.add("GuestBookPraise", "GuestBookID", r.get("guestbookid"), "UserID", r.uid());
			return ok("1");
		});
		s.op("GET_COMMONWEAL_JOB_REPLY", r -> replies(s, null, r.get("jobid")));

		// check-in
		s.op("GET_USER_COMMONWEAL_JOB_LIST_ONGOING", r -> map(filter(s.rows("JobUser", "UserID", r.uid(), "IsSignUpConfirm", 2),
				ju -> i(pick(job(s, ju.get("JobID")), "IsEnd").get("IsEnd")) == 1), ju -> jobUserRow(s, ju)));
		s.op("GET_USER_COMMONWEAL_JOB_CHECK_LIST", r -> map(s.rows("Check", "JobID", r.get("jobid"), "UserID", r.uid()),
				c -> pick(c, "CheckID,JobName,CheckType,CheckTypeName,CheckTime")));
		s.op("COMMONWEAL_JOB_CHECK", r -> check(s, r.user(), r.get("jobid").isEmpty() ? jobOfQr(r.get("qrcode")) : r.get("jobid")));
		s.op("COMMONWEAL_JOB_CHECK_QRCODE", r -> r.get("qrcode").contains("YGSJ-GYGZ") ? check(s, r.user(), jobOfQr(r.get("qrcode"))) : err("无效的二维码"));

		// my jobs, submissions
		s.op("GET_USER_COMMONWEAL_JOB_LIST", r -> map(filter(s.rows("JobUser", "UserID", r.uid()),
				ju -> job(s, ju.get("JobID")) != null && !isEvent(job(s, ju.get("JobID")))), ju -> jobUserRow(s, ju)));
		s.op("GET_USER_COMMONWEAL_JOB_LIST_3", r -> map(filter(s.rows("JobUser", "UserID", r.uid()),
				ju -> job(s, ju.get("JobID")) != null && isEvent(job(s, ju.get("JobID")))), ju -> jobUserRow(s, ju)));
		s.op("GET_USER_COMMONWEAL_JOB", r -> {
			Map<String, Object> ju = s.one("JobUser", "JobUserID", r.get("jobuserid"));
			return ju == null ? m() : pick(ju, "SubmitState,SubmitContent,SubmitImages,SubmitFailReason");
		});
		s.op("USER_COMMONWEAL_JOB_SUBMIT", r -> {
			Map<String, Object> u = r.user(), j = job(s, r.get("jobid"));
			Map<String, Object> ju = s.one("JobUser", "JobID", r.get("jobid"), "UserID", r.uid());
			if (u == null || j == null || ju == null) return err("您未参加该工作");
			if (i(ju.get("SubmitState")) == 3) return err("工作成果已审核通过");
			if (r.p.containsKey("submitcontent")) {
				if (r.get("submitcontent").isEmpty() && r.get("submitimagesname").isEmpty()) return err("请填写工作成果");
				s.saveImages("Commonweal", r.get("submitimagesname"), r.get("submitimagesdata"));
				ju.put("SubmitContent", r.get("submitcontent"));
				ju.put("SubmitImages", r.get("submitimagesname"));
			}
			ju.put("SubmitState", 1);
			ju.put("SubmitFailReason", "");
			Map<String, Object> p = prize(s, u, j, 4);
			return ok(JSON.toJSONString(p == null ? m("GetPrizeStep", 0) : p));
		});
		s.op("GET_USER_COMMONWEAL_JOB_DETAIL", r -> {
			Map<String, Object> ju = s.one("JobUser", "JobUserID", r.get("jobuserid"));
			if (ju == null) return "[]";
			ju.put("NewJobConfirmCount", 0);
			return map(s.rows("Work", "JobUserID", ju.get("JobUserID")), w -> {
				Map<String, Object> o = new java.util.LinkedHashMap<>(w);
				Map<String, Object> p = s.one("Prize", "UserID", w.get("UserID"), "JobID", w.get("JobID"));
				Map<String, Object> j = job(s, w.get("JobID"));
				o.put("IsPrize", p == null ? 0 : 1);
				o.put("PrizeID", p == null ? "" : p.get("PrizeID"));
				o.put("PrizeDistributeID", o.get("PrizeID"));
				o.put("PrizeName", p == null ? "" : p.get("GoodsName"));
				o.put("PrizeType", pick(j, "PrizeType").get("PrizeType"));
				o.put("SubsidyRemarks", i(w.get("IsSubsidyWork")) == 1 ? w.get("SubsidyWork") + "元" : "");
				return o;
			});
		});
		s.op("GET_USER_COMMONWEAL_JOB_DETAIL3", r -> {
			Map<String, Object> w = s.one("Work", "JobUserID", r.get("jobuserid"));
			if (w == null) return m();
			Map<String, Object> p = s.one("Prize", "UserID", w.get("UserID"), "JobID", w.get("JobID"));
			Map<String, Object> o = pick(w, "BeginTimeJob,IsSubsidyWork,SubsidyWork");
			o.putAll(m("IsPrize", p == null ? 0 : 1, "PrizeID", p == null ? "" : p.get("PrizeID"), "PrizeName", p == null ? "" : p.get("GoodsName"), "PrizeRemarks", ""));
			return o;
		});

		// rating the work, red packets
		s.op("UPDATE_COMMONWEAL_JOB_CONFIRM_REPLY", r -> {
			Map<String, Object> w = s.one("Work", "WorkID", r.get("workid"));
			if (w == null) return err("工作记录不存在");
			if (i(w.get("IsReplyVolunteer")) == 1) return err("您已评价过");
			if (r.n("praisevolunteer") < 1) return err("请评分");
			s.saveImages("Commonweal", r.get("otherimagesvolunteername"), r.get("otherimagesvolunteerdata"));
			for (String k : new String[] { "PraiseTrueVolunteer", "PraiseTimeVolunteer", "PraiseReasonableVolunteer", "PraiseVolunteer" })
				w.put(k, r.n(k.toLowerCase()));
			w.put("ReplyContentVolunteer", r.get("replycontentvolunteer"));
			w.put("OtherImagesVolunteer", r.get("otherimagesvolunteername"));
			w.put("ReplyVolunteerTime", now());
			w.put("IsReplyVolunteer", 1);
			return ok();
		});
		s.op("GET_USER_COMMONWEAL_JOB_CONFIRM_REDPACKET", r -> {
			Map<String, Object> w = s.one("Work", "WorkID", r.get("workid"));
			Map<String, Object> rp = w == null ? null : s.one("RedPacket", "RedPacketID", w.get("RedPacketID"));
			Map<String, Object> o = pick(rp, "RedPacketID,RedPacketProviderShortName,RedPacketProviderLogoImage,RedPacketPhrase");
			Map<String, Object> got = w == null ? null : s.one("RedPacketValue", "WorkID", w.get("WorkID"), "IsGet", 1);
			boolean left = rp != null && (got != null || s.one("RedPacketValue", "RedPacketID", rp.get("RedPacketID"), "WorkID", "") != null
					|| s.one("RedPacketValue", "WorkID", w.get("WorkID")) != null);
			o.put("IsRedPacket", rp == null ? "0" : "1");
			o.put("IsGet", got != null ? "2" : left ? "1" : "3");
			o.put("RedPacketValueID", got == null ? "" : got.get("ValueID"));
			o.put("RedPacketValue", got == null ? "" : got.get("MoneyValue"));
			return o;
		});
		s.op("GET_ONE_REDPACKET", r -> {
			Map<String, Object> v = s.one("RedPacketValue", "WorkID", r.get("workid"));
			if (v == null) v = s.one("RedPacketValue", "RedPacketID", r.get("redpacketid"), "WorkID", "");
			if (v == null || s.one("Work", "WorkID", r.get("workid")) == null) return m("ValueID", "");
			v.put("WorkID", r.get("workid"));
			return m("ValueID", i(v.get("IsGet")) == 1 ? "" : v.get("ValueID"));
		});
		s.op("SEND_ONE_REDPACKET", r -> {
			Map<String, Object> u = r.user(), w = s.one("Work", "WorkID", r.get("workid"), "UserID", r.uid());
			Map<String, Object> v = s.one("RedPacketValue", "WorkID", r.get("workid"));
			if (v == null) v = s.one("RedPacketValue", "RedPacketID", r.get("redpacketid"), "WorkID", "");
			if (u == null || w == null || v == null || i(v.get("IsGet")) == 1) return err("手慢了，红包派完了");
			v.putAll(m("WorkID", r.get("workid"), "UserID", r.uid(), "IsGet", 1, "CreateTime", now()));
			OpsUser.addMoney(s, u, dbl(v.get("MoneyValue")), "红包收入");
			return ok(JSON.toJSONString(m("RedPacketValue", v.get("MoneyValue"))));
		});

		// shake
		s.op("GET_SHAKE_DATA", r -> {
			List<Map<String, Object>> l = filter(s.t("Job"), j -> inRegion(j, r) && i(j.get("IsEnd")) == 1 && i(j.get("IsSignUp")) == 1);
			if (l.isEmpty()) return m();
			return pick(l.get(s.rand(l.size())), "JobID,JobName,TitleImage,Latitude,Longitude,BusinessType");
		});

		// activities
		s.op("GET_ACTIVITY_MAP_DATA", r -> map(filter(s.t("Activity"), a -> {
			Map<String, Object> c = s.one("Company", "CompanyID", a.get("CompanyID"));
			return i(a.get("ActivityType")) == (r.n("activitytype") == 0 ? 1 : r.n("activitytype")) && inRegion(a, r)
					&& (r.n("companycommonwealtypeid") == 0 || r.n("companycommonwealtypeid") == i(pick(c, "TypeID").get("TypeID")))
					&& (matches(r, a, "ActivityName") || matches(r, c, "CompanyName"));
		}), a -> actItem(s, a)));
		s.op("GET_ACTIVITY", r -> {
			Map<String, Object> a = s.one("Activity", "ActivityID", r.get("activityid"));
			if (a == null) return m();
			Map<String, Object> o = actItem(s, a);
			o.put("IsSignUp", s.one("ActivityUser", "ActivityID", a.get("ActivityID"), "UserID", r.uid()) == null ? 0 : 1);
			return o;
		});
		s.op("ACTIVITY_SIGNUP", r -> {
			Map<String, Object> u = r.user(), a = s.one("Activity", "ActivityID", r.get("activityid"));
			if (u == null || a == null) return err("活动不存在");
			if (i(u.get("IsVolunteer")) != 1) return err("请先申请成为志愿者");
			if (i(a.get("IsEnd")) != 1) return err("活动已结束");
			if (s.one("ActivityUser", "ActivityID", a.get("ActivityID"), "UserID", r.uid()) != null) return err("您已报名");
			s.add("ActivityUser", "ActivityID", a.get("ActivityID"), "UserID", r.uid(), "SignUpTime", now());
			return ok("报名成功");
		});
		s.op("GET_USER_ACTIVITY_LIST", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> au : s.rows("ActivityUser", "UserID", r.uid())) {
				Map<String, Object> a = s.one("Activity", "ActivityID", au.get("ActivityID"));
				if (a != null && (r.get("datatype").isEmpty() || r.get("datatype").equals(s(a.get("ActivityType"))))) l.add(actItem(s, a));
			}
			return page(l, r, "ActivityID");
		});

		// organisations
		s.op("GET_COMMONWEAL_COMPANY_MAP", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : s.t("Company")) {
				if (!inRegion(c, r) || !matches(r, c, "CompanyName", "Address")) continue;
				if (r.n("companycommonwealtypeid") != 0 && r.n("companycommonwealtypeid") != i(c.get("TypeID"))) continue;
				Map<String, Object> o = companyRow(s, c, r.uid());
				o.put("Distance", r.d("latitude") == 0 ? 0 : Math.round(km(r.d("latitude"), r.d("longitude"), dbl(c.get("Latitude")), dbl(c.get("Longitude"))) * 100) / 100.0);
				out.add(o);
			}
			return out;
		});
		s.op("GET_COMMONWEAL_COMPANY_INFO", r -> {
			Map<String, Object> c = s.one("Company", "CompanyID", r.get("companyid"));
			if (c == null) return m();
			Map<String, Object> o = companyRow(s, c, r.uid());
			o.put("JobCount", s.rows("Job", "CompanyID", c.get("CompanyID")).size());
			// badges of a followed organisation: its running events (1) and activities of type 2 and 3 that the user has not joined
			boolean follows = s.one("Concern", "UserID", r.uid(), "CompanyID", c.get("CompanyID")) != null;
			o.put("NewActivityCount1", !follows ? 0 : filter(s.rows("Job", "CompanyID", c.get("CompanyID"), "BusinessType", 3),
					j -> i(j.get("IsEnd")) == 1 && s.one("JobUser", "JobID", j.get("JobID"), "UserID", r.uid()) == null).size());
			for (int k = 2; k <= 3; k++)
				o.put("NewActivityCount" + k, !follows ? 0 : filter(s.rows("Activity", "CompanyID", c.get("CompanyID"), "ActivityType", k),
						a -> i(a.get("IsEnd")) == 1 && s.one("ActivityUser", "ActivityID", a.get("ActivityID"), "UserID", r.uid()) == null).size());
			o.put("InfoContent", c.get("InfoContent"));
			return o;
		});
		s.op("GET_COMPANY_COMMONWEAL_JOB", r -> map(filter(s.rows("Job", "CompanyID", r.get("companyid")), j -> isEvent(j) == (r.n("businesstype") == 3)),
				j -> jobItem(s, j)));
		s.op("GET_COMPANY_COMMONWEAL_JOB_UPDATE_MSG", r -> {
			Map<String, Object> con = s.one("Concern", "UserID", r.uid(), "CompanyID", r.get("companyid"));
			if (con != null) con.put("NewMessageCount", 0);
			return ok();
		});
		s.op("GET_COMPANY_ACTIVITY", r -> map(filter(s.rows("Activity", "CompanyID", r.get("companyid")),
				a -> r.n("activitytype") == 0 || r.n("activitytype") == i(a.get("ActivityType"))), a -> actItem(s, a)));
		s.op("GET_COMMONWEAL_COMPANY_REPLY_LIST", r -> replies(s, r.get("companyid"), null));
		s.op("COMMONWEAL_COMPANY_SEARCH", r -> map(filter(s.t("Company"), c -> !r.get("searchwords").isEmpty() && matches(r, c, "CompanyName", "Address")),
				c -> pick(c, "CompanyID,CompanyName,TitleImage")));
		s.op("GET_USER_COMMONWEAL_COMPANY", r -> map(s.rows("Concern", "UserID", r.uid()),
				con -> companyRow(s, s.one("Company", "CompanyID", con.get("CompanyID")), r.uid())));

		// gifts
		s.op("GET_ALL_GIFT", r -> s.t("Gift"));
		s.op("CREATE_GIFT_ORDER_FOR_PAY", r -> {
			Map<String, Object> g = s.one("Gift", "GiftID", r.get("giftid"));
			if (r.user() == null || g == null) return err("礼物不存在");
			if (r.n("totype") == 1 ? s.one("Company", "CompanyID", r.get("tocompanyid")) == null : s.one("User", "UserID", r.get("touserid")) == null)
				return err("受赠方不存在");
			if (r.get("touserid").equals(r.uid())) return err("不能给自己送礼物");
			String id = s.nid("go"), code = "GO" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + id.substring(2);
			s.add("GiftOrder", "OrderID", id, "OrderCode", code, "UserID", r.uid(), "GiftID", g.get("GiftID"), "GiftName", g.get("GiftName"),
					"GiftImage", g.get("GiftImage"), "GiftPrice", g.get("GiftPrice"), "ToType", r.n("totype"), "ToCompanyID", r.get("tocompanyid"),
					"ToUserID", r.get("touserid"), "ToJobID", r.get("tojobid"), "RechargeCode", r.get("rechargecode"), "IsPay", 0, "PayTime", "");
			return ok(id + "," + code);
		});
		s.op("GET_USER_GIFT_INFO", r -> {
			List<Map<String, Object>> got = s.rows("GiftOrder", "ToUserID", r.uid(), "IsPay", 1), sent = s.rows("GiftOrder", "UserID", r.uid(), "IsPay", 1);
			double a = 0, b = 0;
			for (Map<String, Object> o : got) a += dbl(o.get("GiftPrice"));
			for (Map<String, Object> o : sent) b += dbl(o.get("GiftPrice"));
			return m("GiftGetCount", got.size(), "GiftGetMoney", money(a), "GiftSendCount", sent.size(), "GiftSendMoney", money(b));
		});
		s.op("GET_USER_GIFT_GET", r -> map(s.rows("GiftOrder", "ToUserID", r.uid(), "IsPay", 1), o -> giftRow(s, o, "1")));
		s.op("GET_USER_GIFT_SEND", r -> map(s.rows("GiftOrder", "UserID", r.uid(), "IsPay", 1), o -> giftRow(s, o, "2")));
		s.op("GET_USER_GIFT_ORDER_DETAIL", r -> {
			Map<String, Object> o = s.one("GiftOrder", "OrderID", r.get("orderid"));
			if (o == null) return "";
			Map<String, Object> d = pick(o, "OrderID,OrderCode,GiftName,GiftImage,GiftPrice,PayTime,ToType");
			d.put("UserName", showName(s.one("User", "UserID", o.get("UserID"))));
			d.put("ToUserName", showName(s.one("User", "UserID", o.get("ToUserID"))));
			d.put("ToCompanyName", companyName(s, o.get("ToCompanyID")));
			return d;
		});

		// news
		s.op("GET_NEWS_INFO", r -> {
			Map<String, Object> n = s.one("News", "InfoID", r.get("infoid"));
			return n == null ? m() : pick(n, "InfoID,InfoName,InfoContent,TitleImage,CreateTime");
		});
	}
}
