/*
 * Stand-in for the club's sign-in web scripts (log-in, register, forgot password, reset password),
 * which can't be had here. It keeps the users in memory and computes every answer from the request,
 * in the formats DS_clubCode parses. Runs alone:  java stubs/ClubSignInStub.java [port]
 * (default 8642, the port that src/main/assets/config.json names on localhost); tests start it in-process.
 */
package com.evvimex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each request goes through one synchronized handler, so the four path handlers never run at once
 * on the shared in-memory user list and pending-reset map. The handler merges query-string and
 * body form fields, with body values replacing query values of the same name, and any path outside
 * the six routed ones gets a 404 with "not found". Users are looked up by exact appGuid plus
 * case-insensitive email. A reset succeeds only after a forgot-password call for the same app has
 * left an unexpired pending entry, and a successful reset removes that entry.
 */
public class ClubSignInStub {

	public static final int defaultPort = 8642;
	private static final long dayInMillis = 24L * 60 * 60 * 1000;
	private static final String failed = "{\"result\":\"failed\"}";

	private static class User {
		String appGuid, guid, name, email, password, clubcode;
	}

	private final List<User> users = new ArrayList<User>();
	//users who asked to reset their password, oldest first, with the time their request runs out.
	private final LinkedHashMap<User, Long> pendingResets = new LinkedHashMap<User, Long>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : defaultPort;
		start(port);
		System.out.println("ClubSignInStub: listening on http://localhost:" + port);
	}

	public static ClubSignInStub start(int port) throws IOException {
		ClubSignInStub stub = new ClubSignInStub();
		stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		return stub;
	}

	public void stop(){
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
		params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String answer;
		switch(exchange.getRequestURI().getPath()){
			case "/login": case "/loginWithoutClubcode": answer = logIn(params); break;
			case "/register": answer = register(params); break;
			case "/forgotPassword": answer = forgotPassword(params); break;
			case "/resetPassword": case "/resetPasswordWithoutClubcode": answer = resetPassword(params); break;
			default: answer = null;
		}//end switch
		System.out.println("ClubSignInStub: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + answer);
		byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try(OutputStream out = exchange.getResponseBody()){
			out.write(body);
		}//end try
	}

	//logInId, logInPassword, appGuid and, when the screen shows it, clubcodePassword.
	private String logIn(Map<String, String> params){
		User user = findUser(params.get("appGuid"), params.get("logInId"));
		boolean valid = user != null && user.password.equals(params.get("logInPassword"))
				&& (!params.containsKey("clubcodePassword") || user.clubcode.equals(params.get("clubcodePassword")));
		if(!valid){
			return "{\"result\":{\"status\":\"invalid\"}}";
		}//end if
		return "{\"result\":{\"status\":\"valid\",\"userGuid\":" + quote(user.guid) + ",\"userDisplayName\":" + quote(user.name)
				+ ",\"userEmail\":" + quote(user.email) + "}}";
	}

	//command=ADDUSER with newUserDisplayName, newUserEmailAddress, newUserPassword, newUserClubcode and appGuid.
	private String register(Map<String, String> params){
		String appGuid = params.getOrDefault("appGuid", "");
		String name = params.getOrDefault("newUserDisplayName", "").trim();
		String email = params.getOrDefault("newUserEmailAddress", "").trim();
		String password = params.getOrDefault("newUserPassword", "");
		String reason = null;
		if(!"ADDUSER".equals(params.get("command"))){
			reason = "invalidCommand";
		}else if(name.isEmpty()){
			reason = "invalidName";
		}else if(email.isEmpty()){
			reason = "invalidEmail";
		}else if(password.isEmpty()){
			reason = "invalidPassword";
		}else if(findUser(appGuid, email) != null){
			reason = "duplicateEmail";
		}else{
			for(User other : users){
				if(other.appGuid.equals(appGuid) && other.name.equalsIgnoreCase(name)){
					reason = "duplicateName";
				}//end if
			}//end for
		}//end if
		if(reason != null){
			return "{\"result\":\"failure\",\"reason\":" + quote(reason) + "}";
		}//end if
		User user = new User();
		user.appGuid = appGuid;
		user.guid = UUID.randomUUID().toString();
		user.name = name;
		user.email = email;
		user.password = password;
		user.clubcode = params.getOrDefault("newUserClubcode", "");
		users.add(user);
		return "{\"result\":\"success\"}";
	}

	//logInId, days and appGuid: the pending request stands for the link a real server would mail.
	private String forgotPassword(Map<String, String> params){
		User user = findUser(params.get("appGuid"), params.get("logInId"));
		if(user == null){
			return failed;
		}//end if
		pendingResets.remove(user);
		pendingResets.put(user, System.currentTimeMillis() + Long.parseLong(params.getOrDefault("days", "1")) * dayInMillis);
		return "{\"result\":\"valid\"}";
	}

	//command=RESETUSER with newUserPassword, appGuid and, in the club-code form, newUserEmailAddress and newUserClubcode.
	//without an address it takes the app's latest pending request.
	private String resetPassword(Map<String, String> params){
		String email = params.get("newUserEmailAddress");
		String password = params.getOrDefault("newUserPassword", "");
		User user = null;
		for(Map.Entry<User, Long> pending : pendingResets.entrySet()){
			User candidate = pending.getKey();
			if(candidate.appGuid.equals(params.get("appGuid")) && pending.getValue() > System.currentTimeMillis()
					&& (email == null || candidate.email.equalsIgnoreCase(email))){
				user = candidate;
			}//end if
		}//end for
		if(user == null || password.isEmpty() || !"RESETUSER".equals(params.get("command"))){
			return failed;
		}//end if
		user.password = password;
		if(params.getOrDefault("newUserClubcode", "").length() > 0){
			user.clubcode = params.get("newUserClubcode");
		}//end if
		pendingResets.remove(user);
		return "{\"result\":\"valid\"}";
	}

	private User findUser(String appGuid, String email){
		for(User user : users){
			if(user.appGuid.equals(appGuid) && user.email.equalsIgnoreCase(email)){
				return user;
			}//end if
		}//end for
		return null;
	}

	private static Map<String, String> parseForm(String form){
		Map<String, String> params = new HashMap<String, String>();
		if(form == null){
			return params;
		}//end if
		for(String pair : form.split("&")){
			int equals = pair.indexOf('=');
			if(equals > 0){
				params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}//end if
		}//end for
		return params;
	}

	private static String quote(String value){
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

}//end ClubSignInStub
