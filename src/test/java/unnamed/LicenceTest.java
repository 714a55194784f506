package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.license4j.ActivationStatus;
import com.license4j.ModificationStatus;

/**
 * The licence manager's requests reach the licence services, whose stand-ins refuse. (Every
 * {@link LicenseHandler} first loads the licence manager's icon from a hidden path, so these go in
 * behind it.)
 */
class LicenceTest
{
	@Test
	void licenceFileIsRefusedByTheValidator() throws Exception
	{
		// a licence text is License4J's, as LicenseHandler.activate(key) classifies it (behind the hidden icon), so it goes to the validator
		assertEquals(ItemType.LICENSE4J, ItemType.fromName("licence text of a file"));
		AppContext2 ctx = AppContext2.getInstance();
		// The method is private, so it is reached by reflection with setAccessible.
		Method activate = LicenseApplication.class.getDeclaredMethod("activateLicence", String.class, AppContext2.class);
		activate.setAccessible(true);
		assertFalse((Boolean) activate.invoke(new LicenseApplication(), "licence text of a file", ctx));
		// A refused licence returns false and leaves no handler on the context.
		assertNull(ctx.getLicenseHandler());
	}

	@Test
	void requestGoesToTheLicenceServer() throws Exception
	{
		// The callback completes the future; get waits at most 10 s, so a reply that never comes
		// fails instead of hanging.
		CompletableFuture<Map<String, String>> reply = new CompletableFuture<>();
		LicenceManager.request(Map.of("seats", "1"), reply::complete);
		// The refusal arrives as an empty map.
		assertEquals(Map.of(), reply.get(10, TimeUnit.SECONDS));
	}

	/**
	 * The licence dialog's deactivate action (OfflineTask) and its key entry over a held licence
	 * (LicenseHandler.activate) run these workers; the dialog sits behind the licence manager's
	 * hidden icon path, so the test starts at the workers.
	 */
	@Test
	void deactivationAndModificationWorkersReachTheRefusingServer()
	{
		LicenseManager2 workers = new LicenseManager2("licence text of a file", Product.MYSURVEYAPPLICATION);
		// With no reachable server, both workers report a connection error rather than an
		// activation or modification result.
		assertEquals(ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR, workers.enterLicenseKey().getActivationStatus());
		assertEquals(ModificationStatus.MODIFICATION_SERVER_CONNECTION_ERROR, workers.activateLicense("another licence key").getModificationStatus());
	}
}
