/*
 * Stand-in for the sign-in pages of the social networks that the kids program's login dialogs open, part of
 * StubServer: VK's OAuth page (oauth.vk.com/authorize, in AuthDialog) and Facebook's login dialog
 * (m.facebook.com/.../dialog/oauth, in the Facebook SDK's WebDialog). Sign-in through them is not available here,
 * so each page refuses: it redirects to the request's redirect_uri with error=access_denied in the fragment, where
 * a token (implicit) grant answers.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

final class SocialSignIn implements StubServer.Handler {

	@Override
	public void handle(HttpExchange exchange) throws Exception {
		// Unlike VK and Facebook, which show a sign-in form, this refuses at once.
		exchange.getResponseHeaders().set("Location", StubServer.query(exchange).get("redirect_uri") + "#error=access_denied");
		StubServer.send(exchange, 302, "text/html", new byte[0]);
	}
}
