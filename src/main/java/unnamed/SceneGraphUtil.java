package unnamed;

import org.jetbrains.annotations.Nullable;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.TransformGroup;

/**
 * Opérations utiles sur les graphes de scène Java 3D.
 */
public class SceneGraphUtil {
    /**
     * Rechercher un BranchGroup, repéré par son nom, parmi les enfants d'un
     * TransformGroup. Les enfants sont interrogés pour voir si ce qui est
     * rangé dans leur `userdata` coïncide avec la chaîne donnée.
     *
     * @param name        nom recherché
     * @param startWithin groupe parent
     * @return l'enfant trouvé, ou null
     */
    public static BranchGroup findChildByUserData(String name, TransformGroup startWithin) {
        if (startWithin == null)
            return null;
        for (int i = 0; i < startWithin.numChildren(); i++) {
            Node n = startWithin.getChild(i);
            Object userDat = n.getUserData();

            if ((userDat != null) && (userDat instanceof String)) {
                String s = (String) userDat;
                if (s.equals(name)) {
                    return (BranchGroup) n;
                }
            }
        }
        return null;
    }

    /**
     * retourne la première donnée utilisateur trouvée en remontant depuis un Node
     * 
     * @param jn_in Node de départ
     * @return l'object contenu, ou null
     */
    public static Object findUserData(Node jn_in) {
        if (jn_in == null)
            return null;
        Node temp = jn_in;

        while (true) {
            if (temp.getUserData() != null)
                return temp.getUserData();
            else {
                temp = temp.getParent();
                if (temp == null)
                    return null;
            }
        }
    }

    /**
     * Recherche le PropertyNode rangé dans la donnée utilisateur d'un Node ou de
     * l'un de ses parents
     * 
     * @param a_jn_in le Node donné
     * @return le PropertyNode trouvé, ou null
     */
    @Nullable
    public static PropertyNode findNodeData(@Nullable Node a_jn_in) {
        Node temp = a_jn_in;

        while (true) {
            if (temp != null) {
                Object userDat = temp.getUserData();
                if (userDat instanceof PropertyNode)
                    return (PropertyNode) userDat;
                temp = temp.getParent();
            } else
                return null;
        }
    }
}
