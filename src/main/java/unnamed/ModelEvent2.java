/*
 * Event passed to ModelListener2. Its kind and local flag are fixed at construction. Every other
 * field is set through chained setters that return this, so a sender can build and fire an event
 * in one expression. Listeners read back whichever item, group, group list, vertices, scope,
 * region, status or flags the sender filled in. A PropertyHolder carries extra named values.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import app.math.Matrix4Store;

import java.util.List;

public class ModelEvent2 {
   private Document2 item;
   private Node4 group;
   private final boolean local;
   private List<Archive> vertices;
   /**
    * Holds Status.UNKNOWN from the constructor until setStatus is called.
    */
   @NotNull
   private Status status;
   private List<Node4> groups;
   private boolean fullRefresh;
   private ChangeScope scope;
   private final ChangeKind type;
   private Matrix4Store region;
   private boolean forced;
   @Deprecated
   private boolean legacy;

   /**
    * Created with the event and never reassigned, so getData returns the same holder for the
    * event's whole life.
    */
   private final PropertyHolder data = new PropertyHolder();

   /** The named values the sender adds to the event (the node it concerns, ...). */
   public PropertyHolder getData() {
      return this.data;
   }

   public ChangeKind getType() {
      return this.type;
   }

   public List<Archive> getVertices() {
      return this.vertices;
   }

   public ChangeScope getScope() {
      return this.scope;
   }

   public ModelEvent2 setScope(ChangeScope scope) {
      this.scope = scope;
      return this;
   }

   public ModelEvent2 setFullRefresh(boolean fullRefresh) {
      this.fullRefresh = fullRefresh;
      return this;
   }

   public ModelEvent2 setVertices(List<Archive> vertices) {
      this.vertices = vertices;
      return this;
   }

   public ModelEvent2 setGroups(List<Node4> groups) {
      this.groups = groups;
      return this;
   }

   /**
    * Whether group is set decides which handler ModelListener2's default dispatch calls for
    * GROUP_SELECTION_MODIFIED: onNodeSelected when set, onNodeDeselected when null.
    */
   public ModelEvent2 setGroup(Node4 group) {
      this.group = group;
      return this;
   }

   public ModelEvent2 setItem(Document2 item) {
      this.item = item;
      return this;
   }

   /**
    * Returns the stored list reference, or null if setGroups was never called.
    */
   public List<Node4> getGroups() {
      return this.groups;
   }

   public Document2 getItem() {
      return this.item;
   }

   public Node4 getGroup() {
      return this.group;
   }

   public boolean isLocal() {
      return this.local;
   }

   public Status getStatus() {
      return this.status;
   }

   public ModelEvent2 setStatus(Status status) {
      this.status = status;
      return this;
   }

   public Matrix4Store getRegion() {
      return this.region;
   }

   public ModelEvent2 setRegion(Matrix4Store region) {
      this.region = region;
      return this;
   }

   public boolean isForced() {
      return this.forced;
   }

   public ModelEvent2 setForced(boolean forced) {
      this.forced = forced;
      return this;
   }

   public boolean isLegacy() {
      return this.legacy;
   }

   public ModelEvent2 setLegacy(boolean legacy) {
      this.legacy = legacy;
      return this;
   }

   public ModelEvent2(ChangeKind type) {
      // Events built this way have local set to false.
      this(type, false);
   }

   /**
    * type and local are final, so these two arguments cannot change once the event is built.
    */
   public ModelEvent2(ChangeKind type, boolean local) {
      this.status = Status.UNKNOWN;
      this.type = type;
      this.local = local;
   }
}
