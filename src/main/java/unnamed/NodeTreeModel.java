/*
 * Keeps a tree of categories under a root with no value, and turns incoming record events into
 * listener callbacks. The tree is built from a category list at construction and rebuilt whole by
 * handleB. handleF adds one category under the root and handleH removes one, while the other
 * handlers with bodies only notify. Each notifying handler reads a Document3 from the record and
 * puts it, with this model, into a new ItemMoveEvent under keys from the decoded lookup table. It
 * then calls one listener method on each registered listener. Handlers with empty bodies ignore
 * their event.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;

/**
 *
 * Tree of categories that notifies its listeners about record events.
 */
public class NodeTreeModel implements RecordListener {
    /**
     * Property bag exposed through getModel; nothing else in this class reads or writes it.
     */
    private ObjectProperties model=new ObjectProperties();
    public ObjectProperties getModel()
    {
        return model;
    }

    /**
     * Holds only NodeTreeListener entries; addListener stores each listener at most once.
     */
    private final EventListenerList listeners;
    /**
     * buildTree replaces this wholesale, so a root obtained earlier through getRootNode goes stale
     * after handleB.
     */
    protected TreeNode6 rootNode;
    protected AppContext3 context;

    public TreeNode6 getRootNode() {
        return rootNode;
    }

    public AppContext3 getContext() {
        return context;
    }

    /**
     * Document given at construction; the handlers put the record's own document into their
     * events, not this field.
     */
    protected Document3 owner;

    public Document3 getOwner() {
        return owner;
    }
        /**
         * The fields are first nulled and then assigned. buildTree runs last, so a root exists
         * before the constructor returns and buildSequence can be called right away. A null
         * category list yields a root with no children.
         */
        public  NodeTreeModel(Document3 owner, AppContext3 ctx, ArrayList<Category2> categories)
        {
            listeners=new EventListenerList();
            rootNode=null;
            context=null;
            this.owner=null;

            this.owner = owner;
            this.context = ctx;
            buildTree(categories);

        }
        public void addListener(NodeTreeListener listener)
        {
            // Compares by identity against the current registrations. EventListenerList would
            // otherwise store the same listener twice, and it would then be called twice per
            // event.
            NodeTreeListener[] arr= listeners.getListeners(NodeTreeListener.class);
            for(int i=0;i<arr.length;i++)
            {
                if(arr[i]==listener)
                    return;
            }
            listeners.add(NodeTreeListener.class,listener);
        }
        public void removeListener(NodeTreeListener listener)
        {
            // addListener never stores duplicates, so one call fully unregisters a listener.
            listeners.remove(NodeTreeListener.class,listener);
        }
        /**
         * Returns a fresh array on each call, so a handler looping over it is not affected by
         * listeners added or removed during dispatch.
         */
        public NodeTreeListener[] getListeners()  {
            return listeners.getListeners(NodeTreeListener.class);
        }
/**
 *
 * Builds the exported tree from the root node.
 */
      public TreeNode buildSequence()
        {
            // Relies on rootNode, which the constructor always sets. Passing true makes only this
            // top-level call count the result.
            return rootNode.toSequence(true);
        }
        /**
         * Discards the old tree and builds a two-level one: a root with a null value and one child
         * per category in list order. For the list [a, b], the root gets children a then b.
         * Listeners are not notified here.
         */
        public void buildTree(ArrayList<Category2> categories)
        {
            rootNode = new TreeNode6(this);
            rootNode.setValue((Category2)null);
            if(categories!=null) {
                for (Category2 category : categories) {
                    TreeNode6 categoryNode = new TreeNode6(this);
                    categoryNode.setValue(category);
                    rootNode.addChild(categoryNode);
                }
            }
        }
        /**
         * Changes no tree state. It calls onUpdated on each listener with an event holding this
         * model under lookup[6] and the record's document under lookup[5].
         */
        @Override
        public void handleA(PropertyHolderX e)
        {

            // This local owner shadows the field, so the event carries the document named in the
            // record rather than the model's own.
            Document3 owner=(Document3)e.get(lookup[5]);

            // No event object is built when nobody is listening.
            if(getListeners()!=null && getListeners().length>0) {

                ItemMoveEvent event=new ItemMoveEvent();
                event.put(lookup[6],this);
                event.put(lookup[5],owner);
                for(NodeTreeListener listener : getListeners())
                {
                    listener.onUpdated(event);
                }
            }

        }
        /**
         * Rebuilds the tree from the category list stored under lookup[2] before notifying, so
         * listeners already see the new root. The rebuild happens even when there are no
         * listeners, and a missing list leaves a root with no children.
         */
        @Override
        public void handleB(PropertyHolderX e)
        {

            Document3 owner=(Document3)e.get(lookup[5]);

            ArrayList<Category2> cList=(ArrayList<Category2>)e.get(lookup[2]);
            buildTree(cList);

            if(getListeners()!=null && getListeners().length>0) {

                ItemMoveEvent event=new ItemMoveEvent();
                event.put(lookup[6],this);
                event.put(lookup[5],owner);
                for(NodeTreeListener listener : getListeners())
                {
                    listener.onUpdated(event);
                }
            }


        }
        /**
         * Works like handleA but also forwards the record's lookup[10] value into the event under
         * lookup[7]; that value is read only when a listener exists.
         */
        @Override
        public void handleC(PropertyHolderX e)
        {

            Document3 owner=(Document3)e.get(lookup[5]);



            if(getListeners()!=null && getListeners().length>0) {

                ItemMoveEvent event=new ItemMoveEvent();
                event.put(lookup[6],this);
                event.put(lookup[5],owner);

                Object nnInd=e.get(lookup[10]);
                event.put(lookup[7],nnInd);


                for(NodeTreeListener listener : getListeners())
                {
                    listener.onUpdated(event);
                }
            }


        }
    /**
     * Forwards the record's lookup[3] value as lookup[1] in an onUpdated event; the tree is
     * unchanged.
     */
    @Override
    public void handleD(PropertyHolderX e)
        {


            Document3 owner=(Document3)e.get(lookup[5]);

            if(getListeners()!=null && getListeners().length>0) {

                ItemMoveEvent event=new ItemMoveEvent();
                event.put(lookup[6],this);
                event.put(lookup[5],owner);

                Object folder=e.get(lookup[3]);
                event.put(lookup[1],folder);


                for(NodeTreeListener listener : getListeners())
                {
                    listener.onUpdated(event);
                }
            }


        }
        /**
         * Ignores this event: no tree change and no notification.
         */
        @Override
        public void handleE(PropertyHolderX e)
        {

        }
        /**
         * Adds the category under lookup[0] as a direct child of the root, never deeper, then
         * calls onLoaded. A null category returns here with no change and no callback. Adding the
         * same category twice creates two nodes.
         */
        @Override
        public void handleF(PropertyHolderX e)
        {

            Document3 owner=(Document3)e.get(lookup[5]);


            Category2 data=(Category2)e.get(lookup[0]);
            if(data==null)
                return;
            rootNode.addChildValue(data);
            if(getListeners()!=null && getListeners().length>0) {

                ItemMoveEvent event=new ItemMoveEvent();
                event.put(lookup[6],this);
                event.put(lookup[5],owner);
                // Copies the category into the event under the same key it arrived under.
                event.put(lookup[0],e.get(lookup[0]));
                for(NodeTreeListener listener : getListeners())
                {
                    listener.onLoaded(event);
                }
            }

        }
        /**
         * Leaves the tree alone and passes the record's lookup[0] value on to onRestored under
         * lookup[8].
         */
        @Override
        public void handleG(PropertyHolderX e)
        {

            Document3 owner=(Document3)e.get(lookup[5]);

            if(getListeners()!=null && getListeners().length>0) {

                ItemMoveEvent event=new ItemMoveEvent();
                event.put(lookup[6],this);
                event.put(lookup[5],owner);

                event.put(lookup[8],e.get(lookup[0]));


                for(NodeTreeListener listener : getListeners())
                {
                    listener.onRestored(event);
                }
            }

        }
        /**
         * Removes the node holding the category under lookup[0], then calls onChanged. removeNode
         * reports nothing, so the callback fires even when no node matched. A null category
         * returns early without a callback.
         */
        @Override
        public void handleH(PropertyHolderX e)
        {


            Document3 owner=(Document3)e.get(lookup[5]);
            Category2 data=(Category2)e.get(lookup[0]);
            if(data==null)
                return;
            rootNode.removeNode(data);
            if(getListeners()!=null && getListeners().length>0) {

                ItemMoveEvent event=new ItemMoveEvent();
                event.put(lookup[6],this);
                event.put(lookup[5],owner);
                event.put(lookup[0],e.get(lookup[0]));
                for(NodeTreeListener listener : getListeners())
                {
                    listener.onChanged(event);
                }
            }

        }
        /**
         * handleI through handleU have empty bodies, like handleE, so these events leave the tree
         * and the listeners untouched.
         */
        @Override
        public void handleI(PropertyHolderX e)
        {

        }
        @Override
        public void handleJ(PropertyHolderX e)
        {

        }
        @Override
        public void handleK(PropertyHolderX e)
        {

        }
        @Override
        public void handleL(PropertyHolderX e)
        {

        }
        @Override
        public void handleM(PropertyHolderX e)
        {

        }
    @Override
    public void handleN(PropertyHolderX e)
        {

        }
    @Override
    public void handleO(PropertyHolderX e)
        {

        }
    @Override
    public void handleP(PropertyHolderX e)
        {


        }
        @Override
        public void handleQ(PropertyHolderX e)
        {

        }
        @Override
        public void handleR(PropertyHolderX e)
        {

        }
        @Override
        public void handleS(PropertyHolderX e)
        {

        }
    @Override
    public void handleT(PropertyHolderX e)
        {

        }
    @Override
    public void handleU(PropertyHolderX e)
        {

        }
    /**
     * Behaves the same as handleA: an onUpdated event carrying this model and the record's
     * document.
     */
    @Override
    public void handleV(PropertyHolderX e)
        {

            Document3 owner=(Document3)e.get(lookup[5]);
            if(getListeners()!=null && getListeners().length>0) {

                ItemMoveEvent event=new ItemMoveEvent();
                event.put(lookup[6],this);
                event.put(lookup[5],owner);
                for(NodeTreeListener listener : getListeners())
                {
                    listener.onUpdated(event);
                }
            }


        }
        /**
         * Uses different keys from the others: it reads the document from lookup[9], puts the
         * model in under lookup[4], and calls onRemoved on the listeners.
         */
        @Override
        public void handleW(PropertyHolderX e)
        {
            Document3 owner=(Document3)e.get(lookup[9]);

            if(getListeners()!=null && getListeners().length>0) {

                ItemMoveEvent event=new ItemMoveEvent();
                event.put(lookup[4],this);
                event.put(lookup[5],owner);
                for(NodeTreeListener listener : getListeners())
                {
                    listener.onRemoved(event);
                }
            }


        }
    /**
     * Table of 11 keys shared by every handler. Each entry starts as an empty string and keeps
     * that value unless decoding fills it.
     */
    private static final String[] lookup;

        // Decodes the lookup keys from two encoded blocks.
        static
        {
            String[] strings=new String[11];
            int count=0;
            String data="";
            int length="".length();
            int size=6;
            int index=-1;
            int key=18;
            boolean secondBlock=false;
            java.util.Arrays.fill(strings,"");
            if(data.length()>0)
            while(true)
            {
                // index starts at -1 and is bumped before each slice, which skips the length
                // character. With size 6 the first slice covers 0 to 5, the character at 6 gives
                // the next size, and the next slice starts at 7.
                index++;
                char[] chars=data.substring(index,index+size).toCharArray();
                int pos=0;
                do
                {
                    int mask;
                    switch(pos%7)
                    {
                        case 0:mask=101;break;
                        case 1:mask=95;break;
                        case 2:mask=84;break;
                        case 3:mask=61;break;
                        case 4:mask=92;break;
                        case 5:mask=118;break;
                        default:mask=102;break;
                    }
                    // Each character is XORed with the block key combined with a mask that cycles
                    // every seven positions, so position 7 reuses the mask of position 0.
                    chars[pos]=(char)(chars[pos]^(key^mask));
                    pos++;
                } while(pos<chars.length);
                strings[count++]=new String(chars).intern();
                if((index+=size)<length)
                {
                    size=data.charAt(index);
                    continue;
                }
                // When the first block runs out, the state resets for the second block with its
                // own key and a first size of 8. Running out a second time ends decoding.
                if(secondBlock)
                    break;
                data="";
                length="".length();
                size=8;
                index=-1;
                key=38;
                secondBlock=true;
            }
            lookup=strings;
        }

    }
