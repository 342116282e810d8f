// Stand-in backend operations: friends, friend and group requests, timeline.
package stubserver;

import static stubserver.OpsMain.*;
import static stubserver.StubServer.*;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OpsSocial {
	private OpsSocial() { }

	static int newApplyCount(StubServer s, String uid) {
		int n = s.rows("Apply", "Kind", "friend", "TargetID", uid, "ApplyState", 1, "IsRead", 0).size();
		for (Map<String, Object> g : s.rows("Group", "OwnerID", uid)) n += s.rows("Apply", "Kind", "group", "TargetID", g.get("GroupID"), "ApplyState", 1, "IsRead", 0).size();
		return n;
	}

	static Map<String, Object> user(StubServer s, Object id) { return s.one("User", "UserID", id); }

	/** Makes two users friends; a request still waiting between them is settled as agreed. */
	static void befriend(StubServer s, Object a, Object b) {
		if (!isFriend(s, a, b)) s.add("Friend", "UserID", a, "UserIDFriend", b);
		if (!isFriend(s, b, a)) s.add("Friend", "UserID", b, "UserIDFriend", a);
		for (Map<String, Object> x : s.rows("Apply", "Kind", "friend", "UserID", a, "TargetID", b, "ApplyState", 1)) x.putAll(m("ApplyState", 3, "IsRead", 1));
		for (Map<String, Object> x : s.rows("Apply", "Kind", "friend", "UserID", b, "TargetID", a, "ApplyState", 1)) x.putAll(m("ApplyState", 3, "IsRead", 1));
	}

	static void notice(StubServer s, Object uid, int type, String text, Object business) {
		s.add("Notice", "UserID", uid, "TypeID", type, "MessageName", text, "BusinessID", s(business));
	}

	/** Answers a pending friend (kind "friend", target = user) or group (target = group) request. */
	static Object answer(StubServer s, String kind, Object applicant, Object target, boolean agree, String reason) {
		Map<String, Object> a = s.one("Apply", "Kind", kind, "UserID", applicant, "TargetID", target, "ApplyState", 1);
		if (a == null) return err("申请不存在或已处理");
		a.putAll(m("ApplyState", agree ? 3 : 4, "IsReason", reason, "IsRead", 1));
		String name = kind.equals("friend") ? showName(user(s, target)) : s(pick(s.one("Group", "GroupID", target), "GroupName").get("GroupName"));
		if (agree && kind.equals("friend")) befriend(s, applicant, target);
		if (agree && kind.equals("group")) s.add("GroupUser", "GroupID", target, "UserID", applicant);
		notice(s, applicant, 62, name + (agree ? "同意了您的申请" : "拒绝了您的申请"), target);
		return ok();
	}

	static String shortTime(String t) {
		try {
			long min = (new java.util.Date().getTime() - new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t).getTime()) / 60000;
			return min < 1 ? "刚刚" : min < 60 ? min + "分钟前" : min < 1440 ? (min / 60) + "小时前" : min < 2880 ? "昨天" : t.substring(5, 10);
		} catch (Exception e) {
			return t;
		}
	}

	/** Can the viewer see the post: own posts, public ones, friends-only ones of friends. */
	static boolean visible(StubServer s, Map<String, Object> c, String viewer) {
		int type = i(c.get("ShareType"));
		return s(c.get("UserID")).equals(viewer) || type == 1 || (type == 3 && isFriend(s, viewer, c.get("UserID")));
	}

	static Object feed(StubServer s, Req r, List<Map<String, Object>> posts) {
		return map(page(filter(posts, c -> visible(s, c, r.uid())), r, "CircleID"), c -> {
			Map<String, Object> u = user(s, c.get("UserID"));
			Map<String, Object> o = pick(c, "CircleID,UserID,ShareContent,ShareType,TitleImages,CreateTime");
			o.putAll(pick(u, "HeadImage,IMUserID,IMUserName"));
			o.put("ShowName", showName(u));
			o.put("ShortTime", shortTime(s(c.get("CreateTime"))));
			o.put("IsPraise", s.one("TimelinePraise", "CircleID", c.get("CircleID"), "UserID", r.uid()) == null ? 0 : 1);
			List<Object> praise = new ArrayList<>(), comments = new ArrayList<>();
			for (Map<String, Object> p : s.rows("TimelinePraise", "CircleID", c.get("CircleID")))
				praise.add(0, m("UserID", p.get("UserID"), "ShowName", showName(user(s, p.get("UserID")))));
			for (Map<String, Object> k : s.rows("TimelineComment", "CircleID", c.get("CircleID")))
				comments.add(0, m("ComUserID", k.get("UserID"), "ComUserName", showName(user(s, k.get("UserID"))), "Comment", k.get("Comment")));
			o.put("TimelinePraise", JSON.toJSONString(praise));
			o.put("TimelineComments", JSON.toJSONString(comments));
			return o;
		});
	}

	/** First picture of the user's latest post with pictures (Timeline/). */
	static String timelineTitleImage(StubServer s, Object uid) {
		for (Map<String, Object> c : s.rows("Timeline", "UserID", uid))
			if (!s(c.get("TitleImages")).isEmpty()) return s(c.get("TitleImages")).split(",")[0];
		return "";
	}

	static void register(StubServer s) {
		// friends
		s.op("GET_USER_FRIEND", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> f : s.rows("Friend", "UserID", r.uid())) {
				Map<String, Object> u = user(s, f.get("UserIDFriend"));
				if (u == null) continue;
				String letter = s(u.get("FirstLetter")).isEmpty() ? "#" : s(u.get("FirstLetter"));
				out.add(m("UserIDFriend", u.get("UserID"), "IMUserIDFriend", u.get("IMUserID"), "IMUserName", u.get("IMUserName"),
						"ShowName", showName(u), "Nickname", u.get("Nickname"), "UserName", u.get("UserName"), "HeadImage", u.get("HeadImage"),
						"FirstLetter", letter, "SortLetters", letter));
			}
			return out;
		});
		s.op("IM_FRIEND_SEARCH", r -> map(filter(s.t("User"), u -> !r.get("searchwords").isEmpty() && !s(u.get("IMUserName")).isEmpty()
				&& matches(r, u, "Nickname", "UserName", "LoginName", "VolunteerCode")), u -> pick(u, "UserID,Nickname,LoginName,IMUserID,IMUserName,HeadImage")));
		s.op("GET_FRIEND_INFO", r -> {
			Map<String, Object> u = user(s, r.get("useridfriend"));
			if (u == null) return m();
			Map<String, Object> o = pick(u, "UserID,LoginName,Nickname,UserName,HeadImage,TimelineBGImage,IMUserID,IMUserName,IsVolunteer,"
					+ "VolunteerCode,UserSex,BirthdayDate,ProvinceName,CityName");
			o.put("TimelineTitleImage", timelineTitleImage(s, u.get("UserID")));
			o.put("IsFriend", isFriend(s, r.uid(), u.get("UserID")) ? 1 : 0);
			o.put("IMApplyState", i(u.get("IMApplyState")) == 0 ? 2 : u.get("IMApplyState"));
			o.put("MobilePhone", i(u.get("MobilePhoneState")) == 1 ? u.get("MobilePhone") : "");
			return o;
		});
		s.op("USER_ADD_FRIEND_APPLY", r -> {
			Map<String, Object> me = r.user(), f = user(s, r.get("useridfriend"));
			if (me == null || f == null) return err("用户不存在");
			if (r.uid().equals(r.get("useridfriend"))) return err("不能添加自己为好友");
			if (s(me.get("IMUserName")).isEmpty() || s(f.get("IMUserName")).isEmpty()) return err("仅志愿者之间可以添加好友");
			if (isFriend(s, r.uid(), f.get("UserID"))) return err("你们已经是好友了");
			Map<String, Object> theirs = s.one("Apply", "Kind", "friend", "UserID", f.get("UserID"), "TargetID", r.uid(), "ApplyState", 1);
			if (r.n("applystate") == 3) {
				if (theirs == null && i(f.get("IMApplyState")) != 1) return err(i(f.get("IMApplyState")) == 3 ? "对方不允许任何人添加好友" : "对方需要验证，请发送好友申请");
				if (theirs != null) return answer(s, "friend", f.get("UserID"), r.uid(), true, "");
				befriend(s, r.uid(), f.get("UserID"));
				notice(s, f.get("UserID"), 62, showName(me) + "已添加您为好友", r.uid());
				return ok();
			}
			if (i(f.get("IMApplyState")) == 3) return err("对方不允许任何人添加好友");
			s.del("Apply", "Kind", "friend", "UserID", r.uid(), "TargetID", f.get("UserID"), "ApplyState", 1);
			s.add("Apply", "ApplyID", s.nid("ap"), "Kind", "friend", "UserID", r.uid(), "TargetID", f.get("UserID"),
					"ApplyInfo", r.get("addreason"), "TimeApply", now());
			notice(s, f.get("UserID"), 61, showName(me) + "请求添加您为好友", r.uid());
			return ok();
		});
		s.op("USER_DELETE_FRIEND", r -> {
			int n = s.del("Friend", "UserID", r.uid(), "UserIDFriend", r.get("useridfriend"));
			s.del("Friend", "UserID", r.get("useridfriend"), "UserIDFriend", r.uid());
			return n > 0 ? ok() : err("对方不是您的好友");
		});

		// requests
		s.op("GET_USER_APPLY_MESSAGE_LIST", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> a : s.t("Apply")) {
				boolean friend = s(a.get("Kind")).equals("friend"), mine = s(a.get("UserID")).equals(r.uid());
				Map<String, Object> g = friend ? null : s.one("Group", "GroupID", a.get("TargetID"));
				int type = friend ? (mine ? 2 : s(a.get("TargetID")).equals(r.uid()) ? 1 : 0)
						: (mine ? 4 : g != null && s(g.get("OwnerID")).equals(r.uid()) ? 3 : 0);
				if (type == 0) continue;
				Map<String, Object> other = user(s, type == 2 ? a.get("TargetID") : a.get("UserID"));
				Map<String, Object> o = pick(a, "ApplyID,ApplyInfo,TimeApply,IsReason,ApplyState");
				o.putAll(pick(other, "HeadImage,Nickname,UserName"));
				o.putAll(m("DataType", type, "TargetID", type == 2 ? r.uid() : a.get("TargetID"), "UserID", type == 2 ? a.get("TargetID") : a.get("UserID"),
						"TargetName", g == null ? "" : g.get("GroupName")));
				if (type == 1 || type == 3) a.put("IsRead", 1);
				out.add(o);
			}
			return page(out, r, "ApplyID");
		});
		s.op("AGREE_USER_ADD_FRIEND_APPLY", r -> answer(s, "friend", r.get("useridfriend"), r.uid(), true, ""));
		s.op("REFUSE_USER_ADD_FRIEND_APPLY", r -> answer(s, "friend", r.get("useridfriend"), r.uid(), false, r.get("isreason")));
		Op group = r -> {
			Map<String, Object> g = s.one("Group", "GroupID", r.get("groupid"));
			if (g == null || !s(g.get("OwnerID")).equals(r.get("manageuserid"))) return err("您不是该群的管理员");
			return answer(s, "group", r.uid(), r.get("groupid"), r.op.startsWith("AGREE"), r.get("isreason"));
		};
		s.op("AGREE_GROUP_USER_APPLY", group);
		s.op("REFUSE_GROUP_USER_APPLY", group);

		// timeline
		s.op("GET_TIMELINE_LIST", r -> feed(s, r, s.t("Timeline")));
		s.op("GET_TIMELINE_LIST_USER", r -> feed(s, r, s.rows("Timeline", "UserID", r.uid())));
		s.op("GET_TIMELINE_LIST_FRIEND", r -> feed(s, r, s.rows("Timeline", "UserID", r.get("useridfriend"))));
		s.op("TIMELINE_SUBMIT", r -> {
			if (r.user() == null) return err("用户不存在");
			if (r.get("sharecontent").isEmpty() && r.get("imagescontentname").isEmpty()) return err("请输入分享内容或选择图片");
			s.add("Timeline", "CircleID", s.nid("tl"), "UserID", r.uid(), "ShareContent", r.get("sharecontent"),
					"ShareType", r.n("sharetype") == 0 ? 1 : r.n("sharetype"), "TitleImages", r.get("imagescontentname"), "CreateTime", now());
			return ok("发布成功");
		});
		s.op("TIMELINE_PRAISE", r -> {
			if (r.user() == null || s.one("Timeline", "CircleID", r.get("circleid")) == null) return err("动态不存在");
			if (s.del("TimelinePraise", "CircleID", r.get("circleid"), "UserID", r.uid()) > 0) return ok("-1");
			s.add("TimelinePraise", "CircleID", r.get("circleid"), "UserID", r.uid());
			return ok("1");
		});
		s.op("TIMELINE_COMMENT", r -> {
			if (r.user() == null || s.one("Timeline", "CircleID", r.get("circleid")) == null) return err("动态不存在");
			if (r.get("comment").isEmpty()) return err("请输入评论内容");
			s.add("TimelineComment", "CommentID", s.nid("cm"), "CircleID", r.get("circleid"), "UserID", r.uid(), "Comment", r.get("comment"), "CreateTime", now());
			return ok();
		});
		s.op("TIMELINE_DELETE", r -> {
			if (s.del("Timeline", "CircleID", r.get("circleid")) == 0) return err("动态不存在");
			s.del("TimelinePraise", "CircleID", r.get("circleid"));
			s.del("TimelineComment", "CircleID", r.get("circleid"));
			return ok();
		});
		s.op("UPDATE_TIMELINE_BG_IMAGE", r -> {
			Map<String, Object> u = r.user();
			if (u == null || r.get("timelinebgimage").isEmpty()) return err("上传失败");
			s.saveImages("User", r.get("timelinebgimage"), r.get("timelinebgimagedata"));
			u.put("TimelineBGImage", r.get("timelinebgimage"));
			return ok();
		});
	}
}
