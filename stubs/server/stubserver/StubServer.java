// Stand-in for the app's backend (mserver/img/m.*.example hosts), reached as an HTTP proxy on loopback; data from seed.json.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class StubServer {
	/** One server operation: takes the request, returns a String (sent as is) or an object/list (sent as JSON). */
	public interface Op { Object run(Req r); }

	/** A parsed request: clienttype and form params. */
	public static final class Req {
		public final StubServer s;
		public final String op;
		public final Map<String, String> p;
		Req(StubServer s, String op, Map<String, String> p) { this.s = s; this.op = op; this.p = p; }
		public String get(String k) { String v = p.get(k); return v == null || v.equals("null") ? "" : v.trim(); }
		public int n(String k) { return i(get(k)); }
		public double d(String k) { return dbl(get(k)); }
		public String uid() { return get("userid"); }
		public Map<String, Object> user() { return s.one("User", "UserID", uid()); }
	}

	private final Map<String, List<Map<String, Object>>> db = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> defaults = new HashMap<>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final Map<String, byte[]> placeholders = new ConcurrentHashMap<>();
	private final Map<String, String> sms = new ConcurrentHashMap<>();
	final Map<String, Op> ops = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private int seq;

	private StubServer() {
		System.setProperty("java.awt.headless", "true");
		OpsMain.register(this);
		OpsJob.register(this);
		OpsShop.register(this);
		OpsUser.register(this);
		OpsSocial.register(this);
		OpsLegacy.register(this);
		reset();
	}

	// public API

	public static StubServer start(int port) {
		StubServer s = new StubServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (Exception e) {
			throw new IllegalStateException("stub server: " + e, e);
		}
		s.http.createContext("/", s::serve);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		return s;
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.clearProperty("http.nonProxyHosts");
	}

	public String lastSmsCode(String mobile) { return sms.get(mobile); }

	public synchronized List<Map<String, Object>> table(String name) { return t(name); }

	public synchronized void reset() {
		db.clear();
		defaults.clear();
		uploads.clear();
		sms.clear();
		seq = 100;
		JSONObject seed = JSON.parseObject(readSeed(), Feature.OrderedField);
		JSONObject defs = seed.getJSONObject("_defaults");
		if (defs != null) for (String k : defs.keySet()) defaults.put(k, defs.getJSONObject(k));
		for (String k : seed.keySet()) {
			if (k.startsWith("_")) continue;
			List<Map<String, Object>> list = t(k);
			JSONArray arr = seed.getJSONArray(k);
			for (int n = 0; n < arr.size(); n++) list.add(withDefaults(k, arr.getJSONObject(n)));
		}
	}

	private static String readSeed() {
		try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
			if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			File f = new File(System.getProperty("stubserver.seed", "stubs/server/stubserver/seed.json"));
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("stub server: seed.json not found: " + e, e);
		}
	}

	// record store

	List<Map<String, Object>> t(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }

	private Map<String, Object> withDefaults(String table, Map<String, Object> rec) {
		Map<String, Object> r = new LinkedHashMap<>(rec);
		Map<String, Object> d = defaults.get(table);
		if (d != null) for (Map.Entry<String, Object> e : d.entrySet()) r.putIfAbsent(e.getKey(), e.getValue());
		return r;
	}

	private static boolean match(Map<String, Object> r, Object[] kv) {
		for (int n = 0; n + 1 < kv.length; n += 2) if (!s(r.get((String) kv[n])).equals(s(kv[n + 1]))) return false;
		return true;
	}

	/** Records of a table whose fields equal the given key/value pairs (compared as strings). */
	List<Map<String, Object>> rows(String table, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : t(table)) if (match(r, kv)) out.add(r);
		return out;
	}

	Map<String, Object> one(String table, Object... kv) {
		for (Map<String, Object> r : t(table)) if (match(r, kv)) return r;
		return null;
	}

	/** Adds a record (newest first) with the table's defaults. */
	Map<String, Object> add(String table, Object... kv) {
		Map<String, Object> r = withDefaults(table, m(kv));
		t(table).add(0, r);
		return r;
	}

	int del(String table, Object... kv) {
		List<Map<String, Object>> l = t(table);
		int before = l.size();
		l.removeIf(r -> match(r, kv));
		return before - l.size();
	}

	String nid(String prefix) { return prefix + (++seq); }

	/** A random code of n capital letters and digits. */
	String code(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
		return b.toString();
	}

	int rand(int n) { return random.nextInt(n); }

	String newSmsCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(mobile, code);
		// Codes are printed to standard output and kept only in this map, so no text message
		// reaches the phone; callers read them back through lastSmsCode.
		System.out.println("SMS code for " + mobile + ": " + code);
		return code;
	}

	/** True when code is the latest one sent to mobile; a used code is spent. */
	boolean takeSmsCode(String mobile, String code) {
		String c = sms.get(mobile);
		if (c == null || !c.equals(code)) return false;
		sms.remove(mobile);
		return true;
	}

	/** Stores uploaded images: names comma-separated, Base64 data joined by "{,}" (empty slot = already on the server). */
	void saveImages(String folder, String names, String datas) {
		if (names == null || names.isEmpty() || datas == null || datas.isEmpty()) return;
		String[] n = names.split(",");
		String[] d = datas.split("\\{,\\}", -1);
		for (int k = 0; k < n.length && k < d.length; k++) {
			if (n[k].trim().isEmpty() || d[k].trim().isEmpty()) continue;
			try {
				uploads.put(folder + "/" + n[k].trim(), Base64.getMimeDecoder().decode(d[k].trim()));
			} catch (IllegalArgumentException e) {
				System.out.println("stub server: bad image data for " + n[k]);
			}
		}
	}

	void op(String name, Op op) { ops.put(name, op); }

	// helpers for the ops

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int n = 0; n + 1 < kv.length; n += 2) r.put((String) kv[n], kv[n + 1]);
		return r;
	}

	static String s(Object o) { return o == null ? "" : o.toString(); }

	static int i(Object o) {
		try { return (int) Double.parseDouble(s(o).trim()); } catch (Exception e) { return 0; }
	}

	static double dbl(Object o) {
		try { return Double.parseDouble(s(o).trim()); } catch (Exception e) { return 0; }
	}

	static String money(double v) { return String.format("%.2f", v); }

	/** A number as kept in a record: whole values as ints, others to three decimals. */
	static Object num(double v) {
		double r = Math.round(v * 1000) / 1000.0;
		return r == Math.rint(r) ? (Object) (int) r : (Object) r;
	}

	/** The service's settings record (exchange rate, polling interval, cache flags). */
	Map<String, Object> setting() { return one("Setting"); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

	static String today() { return day(0); }

	static String day(int plus) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Date().getTime() + plus * 86400000L)); }

	static boolean csvHas(Object csv, Object v) {
		return !s(v).isEmpty() && Arrays.asList(s(csv).split(",")).contains(s(v));
	}

	/** The named fields of a record ("" for missing ones), keys comma-separated. */
	static Map<String, Object> pick(Map<String, Object> r, String keys) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (String k : keys.split(",")) { Object v = r == null ? null : r.get(k); o.put(k, v == null ? "" : v); }
		return o;
	}

	static <T> List<Object> map(List<T> l, Function<T, Object> f) {
		List<Object> o = new ArrayList<>();
		for (T x : l) o.add(f.apply(x));
		return o;
	}

	static <T> List<T> filter(List<T> l, Predicate<T> f) {
		List<T> o = new ArrayList<>();
		for (T x : l) if (f.test(x)) o.add(x);
		return o;
	}

	static Map<String, Object> ok() { return ok(""); }

	static Map<String, Object> ok(String info) { return m("ErrorType", -1, "ErrorInfo", info); }

	static Map<String, Object> err(String info) { return m("ErrorType", 0, "ErrorInfo", info); }

	/** Paging: startid (an id of page 1, row 0) anchors the list, startindex is 1-based, pagesize defaults to 10. */
	static <T extends Map<String, Object>> List<T> page(List<T> l, Req r, String idKey) {
		if (!r.p.containsKey("startindex")) return l;
		int from = 0;
		String sid = r.get("startid");
		if (!sid.isEmpty()) for (int k = 0; k < l.size(); k++) if (s(l.get(k).get(idKey)).equals(sid)) { from = k; break; }
		int size = r.n("pagesize") > 0 ? r.n("pagesize") : 10;
		int a = Math.min(l.size(), from + Math.max(0, r.n("startindex") - 1));
		return new ArrayList<>(l.subList(a, Math.min(l.size(), a + size)));
	}

	/** True when a record belongs to the requested city (no regionid or RegionID 0 = everywhere). */
	static boolean inRegion(Map<String, Object> rec, Req r) {
		int want = r.n("regionid");
		int has = i(rec.get("RegionID"));
		return want <= 0 || has == 0 || has == want;
	}

	static boolean matches(Req r, Map<String, Object> rec, String... keys) {
		String w = r.get("searchwords");
		if (w.isEmpty()) return true;
		for (String k : keys) if (s(rec.get(k)).contains(w)) return true;
		return false;
	}

	// HTTP

	private void serve(HttpExchange ex) {
		try {
			URI u = ex.getRequestURI();
			String host = u.getHost();
			if (host == null) host = s(ex.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
			String path = u.getPath() == null ? "/" : u.getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			int at = path.indexOf("/UploadFiles/");
			if (at >= 0) {
				image(ex, path.substring(at + "/UploadFiles/".length()));
			} else if (path.endsWith(".ashx")) {
				Map<String, String> p = form(u.getRawQuery());
				p.putAll(form(new String(body, StandardCharsets.UTF_8)));
				reply(ex, 200, "application/json; charset=utf-8", call(p).getBytes(StandardCharsets.UTF_8));
			} else {
				// Any path other than an upload or a .ashx call gets a generated page that only
				// echoes the host, path and query, in place of the page the named host would
				// serve.
				String html = "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h3>"
						+ host + path + "</h3><p>" + s(u.getRawQuery()) + "</p></body></html>";
				reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try { reply(ex, 500, "text/plain", new byte[0]); } catch (Exception ignored) { }
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] data) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) ex.getResponseBody().write(data);
	}

	static Map<String, String> form(String raw) {
		Map<String, String> p = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return p;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}

	/** Runs one operation and returns the reply text. */
	synchronized String call(Map<String, String> p) {
		String name = s(p.get("clienttype"));
		Op op = ops.get(name);
		if (op == null) {
			System.out.println("stub server: unknown clienttype " + name);
			return "";
		}
		try {
			Req r = new Req(this, name, p);
			saveImages(OpsMain.folderOf(name), r.get("imagescontentname"), r.get("imagescontentdata"));
			Object o = op.run(r);
			return o == null ? "" : o instanceof String ? (String) o : JSON.toJSONString(o);
		} catch (Exception e) {
			System.out.println("stub server: " + name + " failed: " + e);
			e.printStackTrace();
			return "";
		}
	}

	private void image(HttpExchange ex, String key) throws java.io.IOException {
		key = URLDecoder.decode(key, StandardCharsets.UTF_8);
		byte[] b = uploads.get(key);
		int slash = key.lastIndexOf('/');
		String folder = slash < 0 ? "" : key.substring(0, slash), name = key.substring(slash + 1);
		if (b == null) b = drawn(folder, name);
		// An image that was never uploaded but is named by some record is answered with a
		// solid-colour square for its folder, made once per folder and reused, rather than with
		// the picture itself.
		if (b == null && known(name)) b = placeholders.computeIfAbsent(folder, StubServer::png);
		if (b == null) { reply(ex, 404, "text/plain", new byte[0]); return; }
		boolean jpeg = b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
		reply(ex, 200, jpeg ? "image/jpeg" : "image/png", b);
	}

	/** Images made from the records: a user's check-in QR code, a voucher's QR code, a generated certificate; null for other names. */
	private synchronized byte[] drawn(String folder, String name) {
		Map<String, Object> u = folder.equals("QRCode") ? one("User", "QRCodeImageIn", name) : null;
		if (u != null) return qr(String.valueOf(u.get("UserID")));
		Map<String, Object> v = folder.equals("QRCode") ? one("VirtualCard", "QRCodeImageIn", name) : null;
		if (v != null) return qr(String.valueOf(v.get("CardCode")));
		Map<String, Object> c = folder.equals("Certificate") ? one("Certificate", "CertificateImageName", name) : null;
		return c == null ? null : OpsUser.certificate(this, c);
	}

	/** A name is served as a placeholder when some record (or the seed's image list) mentions it. */
	private synchronized boolean known(String name) {
		if (name.isEmpty()) return false;
		for (List<Map<String, Object>> l : db.values())
			for (Map<String, Object> r : l)
				for (Object v : r.values())
					if (v instanceof String && (v.equals(name) || csvHas(v, name))) return true;
		return false;
	}

	private static final List<String> FOLDERS = Arrays.asList("User", "Company", "Activity", "Commonweal", "Goods", "Gift", "News",
			"Timeline", "Party", "QRCode", "HappinessProject", "Share", "Certificate", "RedPacket");
	private static final int[] PALETTE = { 0x7cb8e8, 0xf2a65a, 0x8fd18a, 0xe88c9a, 0xb59ee8, 0xf2d16b, 0x6fd3c8,
			0xc8b08a, 0x9aa7b8, 0xe8a0d8, 0xa8d8a0, 0x5a9bd5, 0xd5b05a, 0xe05a5a, 0xcccccc };

	/** A small solid-colour PNG, one colour per folder. */
	static byte[] png(String folder) {
		int w = 96, h = 96, n = FOLDERS.indexOf(folder), rgb = PALETTE[n < 0 ? PALETTE.length - 1 : n];
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, o = 0; y < h; y++) {
			raw[o++] = 0;
			for (int x = 0; x < w; x++) { raw[o++] = (byte) (rgb >> 16); raw[o++] = (byte) (rgb >> 8); raw[o++] = (byte) rgb; }
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) { d.write(raw); } catch (Exception e) { throw new IllegalStateException(e); }
		java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", ihdr.array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/** A PNG of the QR code of text. */
	static byte[] qr(String text) {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 90, 90);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			return png(img);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A plain certificate-like PNG: a framed white card with a title line and lines of text, centred. */
	static byte[] picture(String... lines) {
		int w = 600, h = 420;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0xc8a040));
		g.setStroke(new BasicStroke(8));
		g.drawRect(16, 16, w - 32, h - 32);
		g.setColor(Color.DARK_GRAY);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Font[] f = fonts();
		for (int k = 0; k < lines.length; k++) {
			if (lines[k].isEmpty()) continue;
			AttributedString a = new AttributedString(lines[k]);
			for (int c = 0; c < lines[k].length(); c++)
				a.addAttribute(TextAttribute.FONT, f[f[0].canDisplay(lines[k].charAt(c)) ? 0 : 1].deriveFont(k == 0 ? Font.BOLD : Font.PLAIN, k == 0 ? 40f : 26f), c, c + 1);
			TextLayout t = new TextLayout(a.getIterator(), g.getFontRenderContext());
			t.draw(g, (w - t.getAdvance()) / 2, 110 + k * 70);
		}
		g.dispose();
		return png(img);
	}

	private static Font[] fonts;

	/** Fonts that every machine has, in Robolectric's native runtime on the class path: one with the Chinese glyphs, one for the digits and letters that it lacks. */
	private static synchronized Font[] fonts() {
		if (fonts == null) fonts = new Font[] { font("DroidSansFallback.ttf"), font("Roboto-Regular.ttf") };
		return fonts;
	}

	private static Font font(String file) {
		try (InputStream in = StubServer.class.getResourceAsStream("/fonts/" + file)) {
			return Font.createFont(Font.TRUETYPE_FONT, in);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] png(BufferedImage img) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(data);
		out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
