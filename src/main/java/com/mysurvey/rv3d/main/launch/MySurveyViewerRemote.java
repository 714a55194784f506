package com.mysurvey.rv3d.main.launch;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The remote face of a running viewer: a second start of the program finds the first one in the
 * RMI registry and hands it its request (e.g. a file to open) instead of opening a window of its own.
 */
public interface MySurveyViewerRemote extends Remote {

    /** Carries out a request given as named parameters; true if it was handled. */
    boolean call(Map<String, String> params) throws RemoteException;

    /** Makes this viewer pass its requests on to the other instance. */
    boolean link(MySurveyViewerRemote otherInstance) throws RemoteException;
}
