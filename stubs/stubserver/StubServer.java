/*
 * Stand-in for the app's server, which cannot be had here: a small working replacement, in
 * memory. It takes the app's requests over TCP (MsgData framing of HEncoder / HDecoder) on
 * ServerConstant.TCP_PORT and answers each with the JSON that the app's result class reads; it
 * serves the avatars over HTTP on ServerConstant.HTTP_PORT from stubs/headicon. It also stands
 * in for the SMS gateway: a verification code is "sent" by printing it.
 */
package stubserver;

import com.dravinex.secret.server.HCoderFactory;
import com.dravinex.secret.server.MsgData;
import com.dravinex.secret.server.ServerConstant;
import com.dravinex.secret.server.ServerConstant.CMD;
import com.dravinex.secret.server.ServerConstant.StateCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer extends IoHandlerAdapter {

	private static final int PAGE_SIZE = 10;
	private static final String ICON_DIR = "stubs/headicon";

	private static class User {
		String password;
		String token;
		String icon;
		/** secretid to read state, newest last */
		LinkedHashMap<Integer, Boolean> reminds = new LinkedHashMap<Integer, Boolean>();
	}

	private static class Reply {
		int id;
		String author;
		String content;
		int dtime;
		int floor;
		Set<String> likes = new HashSet<String>();
	}

	private static class Secret {
		int id;
		String author;
		String content;
		int bgid;
		String bgimage;
		String location;
		int dtime;
		int floors;
		Set<String> likes = new HashSet<String>();
		Set<String> reporters = new HashSet<String>();
		List<Reply> replies = new ArrayList<Reply>();
	}

	private final PrintStream out;
	private final Random random = new Random();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	/** oldest first */
	private final List<Secret> secrets = new ArrayList<Secret>();
	private int lastId;
	private NioSocketAcceptor acceptor;
	private HttpServer http;

	public StubServer(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) throws IOException {
		new StubServer(System.out).start();
		System.out.println("stub server on TCP " + ServerConstant.TCP_PORT + ", HTTP " + ServerConstant.HTTP_PORT);
	}

	public void start() throws IOException {
		String host = "127.0.0.1";
		acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new HCoderFactory(Charset.forName("UTF-8"))));
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress(host, ServerConstant.TCP_PORT));
		http = HttpServer.create(new InetSocketAddress(host, ServerConstant.HTTP_PORT), 0);
		http.createContext("/image/headicon/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				File file = new File(ICON_DIR, path.substring(path.lastIndexOf('/') + 1));
				if (file.isFile()) {
					byte[] image = Files.readAllBytes(file.toPath());
					exchange.getResponseHeaders().set("Content-Type", "image/png");
					exchange.sendResponseHeaders(200, image.length);
					OutputStream body = exchange.getResponseBody();
					body.write(image);
					body.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		http.start();
	}

	public void stop() {
		acceptor.unbind();
		acceptor.dispose(true);
		http.stop(0);
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		MsgData request = (MsgData) message;
		int cmd = request.getHead().cmd_code;
		JSONObject reply;
		try {
			reply = handle(cmd, new JSONObject(new String(request.getBody(), "UTF-8")));
		} catch (JSONException e) {
			reply = state(StateCode.R_JSON_ERROR);
		}
		if (reply == null) {
			out.println("command " + cmd + " is not served");
			session.close(true);
			return;
		}
		byte[] body = reply.toString().getBytes("UTF-8");
		MsgData answer = new MsgData();
		answer.setHead(new MsgData.MsgHead(cmd, body.length, 0, request.getHead().seqno));
		answer.setBody(body);
		session.write(answer);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		session.close(true);
	}

	private static JSONObject state(int statecode) throws JSONException {
		return new JSONObject().put("statecode", statecode);
	}

	private synchronized JSONObject handle(int cmd, JSONObject req) throws JSONException {
		String userid = req.optString("userid");
		User user = users.get(userid);
		switch (cmd) {
		case CMD.VERIFICATION_CODE:
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(req.getString("entelephone"), code);
			out.println("SMS to " + req.getString("telephone") + ": code " + code);
			return state(StateCode.R_SUCCESS);
		case CMD.SIGN_UP:
			if (user != null) {
				return state(StateCode.R_USERNAME_REPEARD);
			}
			if (!req.optString("Authcode").equals(codes.get(userid))) {
				return state(StateCode.R_AUTHCODE_ERROR);
			}
			user = new User();
			user.icon = (users.size() % 4 + 1) + ".png";
			users.put(userid, user);
			return signIn(userid, user, req.getString("password"));
		case CMD.SIGN_IN:
			if (user == null) {
				return state(StateCode.R_USERNAME_NOT_FOUND);
			}
			if (!user.password.equals(req.getString("password"))) {
				return state(StateCode.R_PASSWORD_ERROR);
			}
			return signIn(userid, user, user.password);
		case CMD.CHANGE_PASSWORD:
			if (!req.optString("Authcode").equals(codes.get(userid))) {
				return state(StateCode.R_AUTHCODE_ERROR);
			}
			if (user == null) {
				return state(StateCode.R_USERNAME_NOT_FOUND);
			}
			return signIn(userid, user, req.getString("password"));
		case CMD.SIGN_OUT:
			if (user == null) {
				return state(StateCode.R_USERNAME_NOT_FOUND);
			}
			user.token = null;
			return state(StateCode.R_SUCCESS);
		case CMD.CLEAR_ALL:
		case CMD.PUBLISH:
		case CMD.REFRESH:
		case CMD.GET_MORE:
		case CMD.LIKE:
		case CMD.UNLIKE:
		case CMD.REMOVE:
		case CMD.REPORT:
		case CMD.REPLAY_LIST:
		case CMD.REPLAY:
		case CMD.REMIND:
		case CMD.SECRET:
			if (user == null || user.token == null || !user.token.equals(req.optString("token"))) {
				return state(StateCode.R_USER_NOT_ONLINE);
			}
			return handleSignedIn(cmd, req, userid, user);
		default:
			return null;
		}
	}

	private JSONObject signIn(String userid, User user, String password) throws JSONException {
		codes.remove(userid);
		user.password = password;
		user.token = UUID.randomUUID().toString();
		return state(StateCode.R_SUCCESS).put("token", user.token);
	}

	private JSONObject handleSignedIn(int cmd, JSONObject req, String userid, User user) throws JSONException {
		if (cmd == CMD.CLEAR_ALL) {
			user.reminds.clear();
			return state(StateCode.R_SUCCESS);
		}
		if (cmd == CMD.PUBLISH) {
			Secret secret = new Secret();
			secret.id = ++lastId;
			secret.author = userid;
			secret.content = req.getString("content");
			secret.bgid = req.optInt("bgid");
			secret.bgimage = req.optString("bgimage");
			secret.location = req.optString("location");
			secret.dtime = now();
			secrets.add(secret);
			return state(StateCode.R_SUCCESS);
		}
		if (cmd == CMD.REFRESH || cmd == CMD.GET_MORE) {
			JSONArray list = new JSONArray();
			int before = cmd == CMD.GET_MORE ? req.optInt("secretid") : Integer.MAX_VALUE;
			for (int i = secrets.size() - 1; i >= 0 && list.length() < PAGE_SIZE; i--) {
				Secret secret = secrets.get(i);
				if (secret.id < before && !secret.reporters.contains(userid)) {
					list.put(secretJson(secret, userid));
				}
			}
			return state(StateCode.R_SUCCESS).put("secretlist", list).put("remindnum", unread(user))
					.put("updatetime", now());
		}
		if (cmd == CMD.REMIND) {
			JSONArray list = new JSONArray();
			List<Integer> ids = new ArrayList<Integer>(user.reminds.keySet());
			for (int i = ids.size() - 1; i >= 0; i--) {
				Secret secret = find(ids.get(i));
				if (secret != null) {
					list.put(secretJson(secret, userid).put("isread", user.reminds.get(ids.get(i)) ? 1 : 0));
				}
			}
			return state(StateCode.R_SUCCESS).put("remindlist", list).put("remindnum", unread(user));
		}
		Secret secret = find(req.optInt("secretid"));
		if (secret == null) {
			return state(StateCode.R_DATA_NOT_FOUND);
		}
		Reply reply = null;
		if (req.has("replyid")) {
			for (Reply r : secret.replies) {
				if (r.id == req.getInt("replyid")) {
					reply = r;
				}
			}
			if (reply == null) {
				return state(StateCode.R_REPLYID_NOT_FOUND);
			}
		}
		switch (cmd) {
		case CMD.SECRET:
			if (user.reminds.containsKey(secret.id)) {
				user.reminds.put(secret.id, true);
			}
			return secretJson(secret, userid).put("statecode", StateCode.R_SUCCESS)
					.put("isread", 1).put("remindnum", unread(user));
		case CMD.LIKE:
		case CMD.UNLIKE:
			Set<String> likes = reply == null ? secret.likes : reply.likes;
			boolean changed = cmd == CMD.LIKE ? likes.add(userid) : likes.remove(userid);
			if (!changed) {
				return state(cmd == CMD.LIKE ? StateCode.R_REPEAT_LIKE : StateCode.R_REPEAT_UNLIKE);
			}
			if (cmd == CMD.LIKE && reply == null) {
				remind(secret, userid);
			}
			return state(StateCode.R_SUCCESS).put("likenum", likes.size());
		case CMD.REMOVE:
			if (!userid.equals(reply == null ? secret.author : reply.author)) {
				return state(StateCode.R_REMOVE_ERR);
			}
			if (reply == null) {
				secrets.remove(secret);
				return state(StateCode.R_SUCCESS);
			}
			secret.replies.remove(reply);
			return state(StateCode.R_SUCCESS).put("replynum", secret.replies.size());
		case CMD.REPORT:
			if (reply == null) {
				secret.reporters.add(userid);
			}
			out.println("report of secret " + secret.id + (reply == null ? "" : " reply " + reply.id) + " by " + userid);
			return state(StateCode.R_SUCCESS);
		case CMD.REPLAY_LIST:
			JSONArray list = new JSONArray();
			for (Reply r : secret.replies) {
				list.put(new JSONObject().put("replyid", r.id).put("content", r.content)
						.put("icon", users.get(r.author).icon)
						.put("isauthor", r.author.equals(secret.author) ? 1 : 0)
						.put("liked", r.likes.contains(userid) ? 1 : 0).put("likenum", r.likes.size())
						.put("dtime", r.dtime).put("ismyself", r.author.equals(userid) ? 1 : 0)
						.put("floor", r.floor));
			}
			return state(StateCode.R_SUCCESS).put("replylist", list);
		default: // CMD.REPLAY
			Reply added = new Reply();
			added.id = ++lastId;
			added.author = userid;
			added.content = req.getString("content");
			added.dtime = now();
			added.floor = ++secret.floors;
			secret.replies.add(added);
			remind(secret, userid);
			return state(StateCode.R_SUCCESS).put("replynum", secret.replies.size());
		}
	}

	/** 别人喜欢或评论时，给作者一条未读提醒（每个秘密一条） */
	private void remind(Secret secret, String actor) {
		User author = users.get(secret.author);
		if (!actor.equals(secret.author)) {
			author.reminds.remove(secret.id);
			author.reminds.put(secret.id, false);
		}
	}

	private Secret find(int secretid) {
		for (Secret secret : secrets) {
			if (secret.id == secretid) {
				return secret;
			}
		}
		return null;
	}

	private static int unread(User user) {
		int count = 0;
		for (boolean read : user.reminds.values()) {
			count += read ? 0 : 1;
		}
		return count;
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** 作者本人的秘密算“朋友圈”（0），别人的算“朋友”（1） */
	private JSONObject secretJson(Secret secret, String userid) throws JSONException {
		return new JSONObject().put("secretid", secret.id).put("content", secret.content)
				.put("bgid", secret.bgid).put("bgimage", secret.bgimage)
				.put("liked", secret.likes.contains(userid) ? 1 : 0).put("likenum", secret.likes.size())
				.put("replynum", secret.replies.size()).put("linknum", secret.author.equals(userid) ? 0 : 1)
				.put("location", secret.location).put("dtime", secret.dtime).put("canreply", 1);
	}
}
