/*
 * Gives the viewer a single-instance mode over Java RMI on a fixed port. bindOrConnect either
 * finds the expected name in the registry and links to that instance as its peer, or creates a
 * registry, exports this object, binds it and becomes its own peer. call forwards incoming
 * parameter maps to the peer when that is another instance, and otherwise hands them to the owning
 * DockView. setOwner must run before remote calls arrive for them to be handled locally. unbind2
 * removes the binding only in the instance that made it.
 */
package unnamed;

import com.mysurvey.rv3d.main.launch.MySurveyViewerRemote;

import java.net.BindException;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import javax.swing.JOptionPane;

public class RmiViewerServer implements MySurveyViewerRemote {
    /**
     * The same port serves both the registry and the exported object.
     */
    static final int port= 63987;
    static final String bindName;
    /**
     * peer is null before bindOrConnect, this after a successful bind, or the remote instance
     * after a link.
     */
    private MySurveyViewerRemote peer;
    private DockView owner;

    @Override
    public boolean call(Map<String, String> params) throws RemoteException {
        // Forwarding only to a different instance keeps this object from calling itself without
        // end.
        if(peer != null && peer != this) return peer.call(params);
        else {
            if (owner != null) {
                Log.LOGGER.info(strings[10]);
                return owner.handleRemoteCall(params);
            }
        }
        // Returned when there is neither a foreign peer nor an owner to handle the call.
        return false;
    }

    public void setOwner(DockView owner) {
        this.owner = owner;
    }

    @Override
    public boolean link(MySurveyViewerRemote otherInstance) throws RemoteException {
        // Overwrites any earlier peer and always reports success.
        peer= otherInstance;
        return true;
    }

    public boolean bindOrConnect() {
        try {
            // getRegistry makes no connection, so an unreachable registry only shows up when list
            // or lookup is called.
            Registry registry= LocateRegistry.getRegistry(strings[1], port);
            System.out.println(strings[6]);
            boolean isBinded= false;
            if(registry != null) {
                String[] clients = new String[0];
                System.out.println(strings[2]);
                try {
                    // If listing fails the array stays empty, so no running instance is assumed
                    // and the code goes on to create a registry.
                    clients = registry.list();
                } catch (RemoteException ignored) {
                }
                final int cCount = clients.length;
                for (int i = 0; i < cCount; i++) {
                    if (clients[i].equals(strings[9])) {
                        isBinded = true;
                        break;
                    }
                }
            }
            if(isBinded) {
                final MySurveyViewerRemote otherInstance = (MySurveyViewerRemote) registry.lookup(bindName);
                if (otherInstance != null) {
                    System.out.println(strings[7] + otherInstance);
                    this.link(otherInstance);
                }
                // true means another instance was found. It is returned even when lookup yields
                // null and no link is made.
                return true;
            }

            registry= LocateRegistry.createRegistry(port);
            // Exporting returns the stub that is bound, not this object itself.
            final MySurveyViewerRemote stub= (MySurveyViewerRemote) UnicastRemoteObject.exportObject(this, RmiViewerServer.port);
            registry.bind(bindName, stub);
            // Marks this instance as the server, which lets unbind2 act and makes call handle
            // requests locally.
            this.peer= this;
            return false;
        }
        catch (AccessException e) {
            System.err.println(strings[8]);
            System.err.println(Log.getStackTrace(e));
        }
        catch (ExportException e) {
            // A BindException cause means the port is already taken, so the user is told and the
            // process exits with status 1.
            if(e.getCause() instanceof BindException) {
                System.err.println(strings[4] + e.getMessage());
                final CommandFrame parent = (owner == null) ? null : owner.getFrame();
                JOptionPane.showMessageDialog(parent, strings[14]);
                System.exit(1);
            } else {
                System.err.println(strings[12] + e.getMessage());
                System.err.println(Log.getStackTrace(e));
            }
        }
        catch (RemoteException e) {
            System.err.println(strings[11] + e.getMessage());
            System.err.println(Log.getStackTrace(e));
        }
        catch (NotBoundException e) {
            System.err.println(strings[13]);
            System.err.println(Log.getStackTrace(e));
        }
        catch (Exception e) {
            System.err.println(strings[0]);
            System.err.println(Log.getStackTrace(e));
        }
        // Every caught failure also returns false, so false alone does not show whether binding
        // succeeded.
        return false;
    }
    public void unbind2() {
        // Only the instance that bound the name removes it.
        if(peer != this) return;
        try {
            final Registry registry= LocateRegistry.getRegistry(strings[3], port);
            registry.unbind(bindName);
        } catch (RemoteException | NotBoundException e) {
            // Unbind failures are only logged at debug level.
            Log.LOGGER.debug(Log.getStackTrace(e));
        }
    }

    private static final String[] strings;
    // strings are kept in two encrypted tables, see unpack
    static {
        // Fifteen slots, prefilled so that entries not decoded stay non-null.
        final String[] decoded= new String[15];
        java.util.Arrays.fill(decoded, "");
        // The first table fills from index 0, and the second continues at the index the first
        // returns.
        final int count= unpack("", '\u0011', 72, decoded, 0);
        unpack("", '\u001c', 26, decoded, count);
        strings= decoded;
        // Derived only after both tables are decoded.
        bindName= strings[5];
    }

    /**
     * Decodes one table: the first entry has the given length,
     * every further entry is preceded by a char holding its length.
     * Returns the next free index in target.
     */
    private static int unpack(String data, int firstLength, int seed, String[] target, int count) {
        // Empty data leaves the target untouched and returns the index unchanged.
        if(data.isEmpty()) return count;
        int pos= 0;
        int len= firstLength;
        while (true) {
            final char[] chars= data.substring(pos, pos + len).toCharArray();
            int j= 0;
            do {
                // Same XOR scheme as elsewhere, with the per-table seed and a mask that repeats
                // every seven positions.
                chars[j] ^= seed ^ mask(j);
                j++;
            } while (j < chars.length);
            target[count++]= new String(chars).intern();
            pos += len;
            // Returns the next free index once the data is used up.
            if(pos >= data.length()) return count;
            len= data.charAt(pos);
            pos++;
        }
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0: return 121;
            case 1: return 9;
            case 2: return 80;
            case 3: return 92;
            case 4: return 88;
            case 5: return 4;
            default: return 102;
        }
    }
}
