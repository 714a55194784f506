package unnamed;

import com.mysurvey.rv3d.main.launch.MySurveyViewerRemote;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;
import java.util.Map;

/**
 * The check for another running instance of the program on this machine: it looks for the
 * viewer that {@link RmiViewerServer} binds in the RMI registry of the local host, hands it the
 * request of a second start, and registers the viewer of this start once it runs.
 */
public class RemoteCheckClient {

	private RmiViewerServer registered;

	private static Registry registry() throws RemoteException {
		// no host: the registry of this machine
		return LocateRegistry.getRegistry(RmiViewerServer.port);
	}

	/** Whether a viewer is bound in the local registry; throws when there is no registry. */
	public boolean isRunning() throws RemoteException {
		// list() throws a RemoteException when no registry answers on the port, so a missing
		// registry is told apart from an unbound viewer.
		return Arrays.asList(registry().list()).contains(RmiViewerServer.bindName);
	}

	/** Hands the request to the running viewer; true if it handled it. */
	public boolean call(Map<String, String> parameters) throws RemoteException {
		try {
			MySurveyViewerRemote viewer = (MySurveyViewerRemote) registry().lookup(RmiViewerServer.bindName);
			return viewer.call(parameters);
		} catch(NotBoundException e) {
			Log.LOGGER.debug(Log.stackTrace(e));
			return false;
		}
	}

	/** Binds the viewer of this start (or links it to the one already bound). */
	public void register(RmiViewerServer server) {
		if(server == null)
			return;
		// Kept for stop, which unbinds only the last server registered.
		registered = server;
		server.bindOrConnect();
	}

	/** Takes the viewer of this start out of the registry. */
	public void stop() {
		if(registered != null) {
			registered.unbind2();
			// Cleared so that a second stop does nothing.
			registered = null;
		}
	}
}
