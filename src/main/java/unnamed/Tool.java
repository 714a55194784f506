/*
 * Drives interactive tools that gather a fixed sequence of picked inputs, then build a result in
 * the background. Subclasses supply steps as ClassSetBindings, built once into choices. Each
 * accepted pick passes through trySelect and addHandle into results, and index moves to the next
 * step. When index reaches the step count, updateStatus calls pollResult, which starts a
 * CompletableFuture. The future runs computeInput, the optional validator and applyResult, then
 * refreshes the status. Status feedback goes to a TipWindow and to AppContext3 messages. Many
 * branches depend on the static counters array, which the static initializer sets, and on
 * runLater.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.math.Approximable;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public abstract class Tool
{
    /**
     * Count of filled steps and so the step awaiting input; addHandle sets it to results.size(),
     * cancel to 0, and execute to -1 to abort.
     */
    protected int index = 0;
    @NotNull
    protected List< Marker4 > results = new ArrayList<>();
    /**
     * Tip window shown while a step waits; updateStatus creates it and dispose hides and clears
     * it.
     */
    protected TipWindow dialog;
    /**
     * Optional check on computeInput's output; a FAILED verdict turns the output into null, so
     * applyResult fails.
     */
    protected Function< Object, Result > validator;
    /**
     * One fixed instance, so the listener added in begin can be removed again in dispose.
     */
    protected final Observer observer = this::onUpdate;
    public static boolean runLater;
    /**
     * Static, so it is shared by every tool; many branches pick a different result depending on
     * whether it is null.
     */
    private static Counter[] counters;
    private static final String[] messages;

    protected boolean isRunning()
    {
        return getFuture() != null && !getFuture().isDone();
    }

    /** Returns the computation being run */
    public CompletableFuture< Result > getFuture()
    {
        return future;
    }

    /** Returns where the tool is currently waiting for input */
    public int getIndex()
    {
        return index;
    }

    public List< Marker4 > getResults()
    {
        return results;
    }

    public boolean isAtEnd()
    {
        // For example, with two steps, index 2 means both inputs are filled and the task may
        // start.
        return getSteps().size() == index;
    }

    public boolean isStepValid()
    {
        return index >= 0;
    }

    public boolean isActive()
    {
        return isStepValid() && !isAtEnd() || isRunning();
    }

    public void reset()
    {
        cancel();
        // Clearing choices makes the next getSteps call rebuild the steps through createSteps.
        choices.clear();
    }

    @Nullable
    private CompletableFuture< Result > future;
    private boolean enabled = true;

    @NotNull
    private List< ClassSetBinding > choices = new ArrayList<>();

    protected abstract List< ClassSetBinding > createSteps();

    // The name of the tool to show in the menu or toolbar button
    public abstract LocalizedText getLabel();

    // A description of what the tool does
    public abstract String getDescription();

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public final List< ClassSetBinding > getSteps()
    {
        // The steps are built lazily on first use; an empty list from createSteps is rebuilt on
        // each call.
        if( choices.isEmpty() )
        {
            choices = createSteps();
        }
        return choices;
    }

    public void cancel()
    {
        index = 0;
        results.clear();

        if( getFuture() != null )
        {
            // The reference is dropped after cancelling, so the next pollResult starts a fresh
            // task.
            getFuture().cancel( true );
            future = null;
        }
    }

    protected Tool()
    {
        this( (List< MenuEntry >)null, 0x14 );
    }

    public Marker4 getSelection()
    {
        return AppContext4.current().getHandle();
    }

    protected Tool( int menuKey, List< ButtonFactory > buttons )
    {
        // accepts is called during construction with index 0, so the current selection is checked
        // against the first step; if it is rejected, nothing is registered.
        Marker4 handle = getSelection();

        if( handle != null && !accepts( handle ) )
        {
            return;
        }

        if( buttons == null )
        {
            return;
        }

        ToolAction action = new ToolAction( this, "" );
        buttons.add( new ButtonFactory( getLabel(), getLabel(), "", getDescription(), menuKey, AccessMode.ENABLED, true, JButton.class, null, null, action ) );
    }

    protected Tool( List< MenuEntry > entries, int menuKey )
    {
        Marker4 handle = getSelection();

        if( handle != null && !accepts( handle ) )
        {
            return;
        }

        if( entries == null )
        {
            return;
        }

        // The handle is captured at construction, so the menu action selects that handle even if
        // the selection changes later.
        Runnable runnable = () -> AppContext4.current().select( this, handle );
        entries.add( new MenuAction( getLabel(), false, getDescription(), runnable, menuKey ) );
    }

    protected Tool( JToolBar toolBar, int menuKey )
    {
        // Registers a button without the selection check the other constructors make; toolBar must
        // be non-null.
        toolBar.add( ButtonFactory.createButton( LocalizedText.EMPTY, ButtonFactory.toList( new String[] { getDescription() } ), "", null, new SelectCurrentAction( this, null ), getLabel(), menuKey ) );
    }

    /** Two ways to use this class, with a given handle to apply immediately via {@code trySelect} or with null to build up incremental calls to {@code trySelect} */
    public void begin( Object handle, Function< Object, Result > picker )
    {
        // cancel empties results and resets index before the new validator is set. trySelect is
        // called with showError false, which skips the accepts check, so the given handle is
        // stored whatever its type.
        Counter[] counters = getCounters();

        cancel();
        setValidator( picker );

        if( handle != null )
        {
            trySelect( handle, false );

            if( null == counters )
            {
                refresh();
            }
        }
        else
        {
            refresh();
        }

        if( wantsMouseEvents() )
        {
            // The listener added here is removed in dispose, which updateStatus calls on every
            // non-NORMAL result.
            AppContext4.current().addMouseListener( MouseAction.MOUSE_ANY, observer );
        }
    }

    protected boolean wantsMouseEvents()
    {
        return false;
    }

    // Aborts the pending input unless a computation is running or all steps are filled
    public final boolean start()
    {
        return execute( true );
    }

    /**
     * Returns false while a task runs and true without change when all steps are filled. Otherwise
     * it sets index to -1, which makes isStepValid false; updateStatus then yields ABORT when
     * counters is set.
     */
    public synchronized boolean execute( boolean doMessage )
    {
        if( isRunning() )
        {
            return false;
        }

        if( isAtEnd() )
        {
            return true;
        }

        index = -1;
        updateStatus( doMessage );
        return true;
    }

    protected void showMessage( @NotNull LocalizedText message, int delay, @Nullable LocalizedText tip )
    {
        showMessage( message, delay, tip, null, null );
    }

    protected void showMessage( @NotNull LocalizedText message, int delay, @Nullable LocalizedText tip, @Nullable Color fore, @Nullable Color back )
    {
        // While disabled, only messages whose key is unresolved are still shown.
        if( !message.isUnresolvedKey() && !enabled )
        {
            return;
        }

        AppContext3 context = AppContext3.current();

        if( context == null )
        {
            return;
        }

        context.showMessage( message, delay, tip, fore, back );
    }

    protected void dispose()
    {
        if( dialog != null )
        {
            dialog.hide();
            dialog = null;
        }

        if( wantsMouseEvents() )
        {
            AppContext4.current().removeMouseListener( MouseAction.MOUSE_ANY, observer );
        }
    }

    protected final Result refresh()
    {
        return updateStatus( true );
    }

    // Shows feedback for the current task status
    protected synchronized Result updateStatus( boolean showStatus )
    {
        Counter[] counters = getCounters();
        Result result;
        LocalizedText message;
        LocalizedText tip = null;
        Color fore = null;
        Color back = null;

        // The first matching case wins. For example, with two steps: index -1 means ABORT; index 2
        // polls the task; index 1 gives NORMAL when counters is set and FAILED when it is null.
        if( !isStepValid() && counters != null )
        {
            result = Result.ABORT;
        }
        else if( isAtEnd() )
        {
            tip = LocalizedText.EMPTY;
            result = pollResult();
        }
        else if( getCurrentStep() != null )
        {
            result = Result.NORMAL;

            if( null == counters )
            {
                result = Result.FAILED;
            }
        }
        else
        {
            result = Result.FAILED;
        }

        switch( result )
        {
            case ABORT:
                message = new LocalizedText( messages[ 4 ] );
                tip = LocalizedText.EMPTY;
                back = Color.YELLOW;
                break;

            case FAILED:
                message = new LocalizedText( messages[ 1 ] );
                back = Color.YELLOW;
                break;

            case IN_PROGRESS:
                message = new LocalizedText( messages[ 7 ] );
                tip = message;
                break;

            case NORMAL:
                message = getCurrentStep().getText();

                AppContext3 context = AppContext3.current();
                JFrame frame = context == null ? null : context.getFrame();

                // The window is created once per waiting period and reused with new text for later
                // steps.
                if( dialog == null )
                {
                    dialog = new TipWindow( message, frame );
                    dialog.show();

                    if( null == counters )
                    {
                        dialog.setText( message );
                    }
                }
                else
                {
                    dialog.setText( message );
                }

                back = Color.GREEN;
                tip = message;

                break;

            case WARN:
                message = new LocalizedText( messages[ 6 ] );
                back = Color.YELLOW;

                break;

            case SUCCESS:
                message = new LocalizedText( messages[ 9 ] );
                back = Color.GREEN;

                break;

            case SILENT:
                message = LocalizedText.EMPTY;
                break;

            default:
                message = new LocalizedText( messages[ 1 ] );
                back = Color.YELLOW;
                break;
        }

        // Every result except NORMAL hides the tip window and unregisters the mouse listener.
        if( result != Result.NORMAL )
        {
            dispose();
        }

        if( showStatus && message != null )
        {
            // Messages that carry a tip get a delay of 4; all others get 0.
            showMessage( message, tip == null ? 0 : 4, tip, fore, back );
        }

        return result;
    }

    public ClassSetBinding getCurrentStep()
    {
        if( index < 0 || index >= getSteps().size() )
        {
            // The log line carries the bad index and the last valid index, for example 3 and 1 for
            // two steps.
            Log.LOGGER.error( new StringBuilder( messages[ 5 ] ).append( index ).append( "" ).append( getSteps().size() - 1 ).toString() );
            return null;
        }

        return getSteps().get( index );
    }

    public final boolean selectHandle( Marker4 result )
    {
        return trySelect( result, true );
    }

    public boolean trySelect( @Nullable Object o, boolean showError )
    {
        Counter[] counters = getCounters();

        // Refuses null input, an aborted tool and a tool with every step filled.
        if( o == null || !isStepValid() || isAtEnd() )
        {
            return false;
        }

        Marker4 result = toSelectable( o );

        // Only callers that ask for errors go through accepts; a rejection beeps and shows a red
        // message.
        if( showError && !accepts( result ) )
        {
            Toolkit.getDefaultToolkit().beep();
            showMessage( new LocalizedText( messages[ 2 ] ), 2, null, Color.BLACK, Color.RED );
            return false;
        }

        else
        {
            addHandle( result );

            // When runLater is set, the refresh is queued on the Swing event thread. With counters
            // set, the method returns at once; when counters is null, it also refreshes directly
            // below.
            if( runLater )
            {
                SwingUtilities.invokeLater( this::refresh );

                if( counters != null )
                {
                    return true;
                }
            }

            refresh();
            return true;
        }
    }

    /**
     * Only PickNode events are forwarded; any other update is ignored.
     */
    protected void onUpdate( Observable observer, Object mouseEvent )
    {
        if( mouseEvent instanceof PickNode )
        {
            dispatchEvent( (PickNode) mouseEvent );
        }
    }

    protected final boolean dispatchEvent( PickNode event )
    {
        switch( event.mode )
        {
            case MOUSE_CLICK:
                return onClick( event );

            case MOUSE_HOVER:
                return onHover( event );
            default:
                return false;
        }
    }

    protected boolean onClick( PickNode event )
    {
        return false;
    }

    protected boolean onHover( PickNode event )
    {
        return false;
    }

    /**
     * The first call at the end starts the task and reports IN_PROGRESS. A cancelled or
     * exceptional future gives FAILED, and getNow gives FAILED while the task is still unfinished.
     */
    protected synchronized Result pollResult()
    {
        if( getFuture() == null )
        {
            startTask();
            return Result.IN_PROGRESS;
        }

        if( getFuture().isCancelled() || getFuture().isCompletedExceptionally() )
        {
            return Result.FAILED;
        }

        return getFuture().getNow( Result.FAILED );
    }

    public final void startTask()
    {
        // computeInput, the validator and applyResult run off the calling thread; any exception is
        // logged and becomes FAILED.
        future = CompletableFuture.supplyAsync( () ->
        {
            Object o = computeInput();

            if( validator != null && validator.apply( o ) == Result.FAILED )
            {
                o = null;
            }

            return applyResult( o );
        } ).exceptionally( e ->
        {
            Log.LOGGER.error( Log.describe( e ) );
            return Result.FAILED;
        } ).thenApplyAsync( result ->
        {
            // The future is completed with the result before refreshing, so the refresh's
            // pollResult finds it done and reads that result.
            getFuture().complete( result );
            refresh();
            return result;
        } );
    }

    // Computes the object the tool produces from the picked inputs
    public abstract Object computeInput();

    /**
     * Adds the output to the context and maps it to a Result. Arrays and lists use only their
     * first element, recursively, and an empty one gives WARN; for example, a list of three nodes
     * adds only the first. When counters is null, each branch still adds its object, but control
     * falls through to FAILED.
     */
    protected Result applyResult( Object o )
    {
        Counter[] counters = getCounters();
        AppContext4 context = AppContext4.current();

        if( o == null || context == null )
        {
            return Result.FAILED;
        }

        if( o instanceof Node4 )
        {
            // The selection is cleared before the new node is added.
            context.clearSelection();
            context.addNode( (Node4) o );

            if( counters != null )
            {
                return Result.SUCCESS;
            }
        }

        // Grab the first as a convenience
        if( o instanceof Node4[] )
        {
            Node4[] nodes = (Node4[]) o;
            return nodes.length == 0 ? Result.WARN : applyResult( nodes[ 0 ] );
        }

        if( o instanceof List )
        {
            List< ? > nodes = (List< ? >) o;
            return nodes.isEmpty() ? Result.WARN : applyResult( nodes.get( 0 ) );
        }

        if( o instanceof Page )
        {
            context.addPage( (Page) o );

            if( counters != null )
            {
                return Result.SUCCESS;
            }
        }

        if( o instanceof BaseCalibration )
        {
            context.addCalibration( (BaseCalibration) o );

            if( counters != null )
            {
                return Result.SUCCESS;
            }
        }

        if( o instanceof PickNode && counters != null )
        {
            return Result.SUCCESS;
        }

        // If it's still unrecognized, fail
        Log.LOGGER.debug( messages[ 3 ] );

        return Result.FAILED;
    }

    protected boolean addHandle( Marker4 result )
    {
        results.add( result );
        index = results.size();

        // The log shows index - 1, the step just filled, and the simple class name of the pick.
        Log.LOGGER.debug( new StringBuilder( messages[ 0 ] ).append( index - 1 ).append( messages[ 8 ] ).append( result.getClass().getSimpleName() ).toString() );
        return true;
    }

    /** Whether the element may be added to the results: one not taken yet */
    protected boolean validateElement( Marker4 element )
    {
        return element != null && !results.contains( element );
    }

    /** Adds the element as the input of the current step, when it is valid there */
    protected boolean addElement( Marker4 element )
    {
        return validateElement( element ) && selectHandle( element );
    }

    /**
     * An object is accepted when some class of the current step is assignable from it and it is
     * not already in results. For example, at a step that takes a Plane, a new plane is true but
     * the same plane picked twice is false. A null object, no current step or a null class list
     * gives false.
     */
    public boolean accepts( Object object )
    {
        Counter[] counters = getCounters();

        if( object == null || getCurrentStep() == null )
        {
            return false;
        }

        List< Class< ? > > classes = (List) getCurrentStep().getClasses();

        if( classes == null )
        {
            return false;
        }

        Iterator< Class< ? > > iterator = classes.iterator();
        // When counters is null, the first element is read without a hasNext check.
        boolean checkNext = counters != null;

        while( true )
        {
            if( checkNext && !iterator.hasNext() )
            {
                return false;
            }

            if( iterator.next().isAssignableFrom( object.getClass() ) )
            {
                return !getResults().contains( object );
            }

            checkNext = true;
        }
    }

    public Marker4 toSelectable( Object o )
    {
        // Approximable objects are checked first and wrapped as a click PickNode; other Marker4
        // objects pass as they are, and anything else becomes null.
        if( o instanceof Approximable )
        {
            return new PickNode( (Approximable)o, MouseAction.MOUSE_CLICK );
        }

        return o instanceof Marker4 ? (Marker4)o : null;
    }

    protected void setValidator( Function< Object, Result > validator )
    {
        this.validator = validator;
    }

    public static void doInvokeCounter( Counter[] counters )
    {
        // Replaces the array shared by all tools.
        Tool.counters = counters;
    }

    public static Counter[] getCounters()
    {
        return counters;
    }

    // Decodes the message table
    static
    {
        // Fills this class's text table with the same per-character XOR scheme as the CylinderTool
        // table, using its own key, masks and chunk lengths. A two-slot array is stored in
        // counters first, so after class loading counters is non-null for every tool.
        String[] decoded = new String[ 10 ];
        int count = 0;
        Counter[] initialCounters = new Counter[ 2 ];
        String packed = "";
        int packedLength = "".length();
        doInvokeCounter( initialCounters );
        int chunkLength = 12;
        int position = -1;
        int key = 127;
        boolean lastBlock = false;

        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while( true )
        {
            position++;
            char[] chars = packed.substring( position, position + chunkLength ).toCharArray();
            int charIndex = 0;

            do
            {
                int mask;

                switch( charIndex % 7 )
                {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 98;
                        break;
                }

                chars[ charIndex ] = (char)( chars[ charIndex ] ^ ( key ^ mask ) );
                charIndex++;
            }
            while( charIndex < chars.length );

            decoded[ count++ ] = new String( chars ).intern();
            position += chunkLength;

            if( position < packedLength )
            {
                chunkLength = packed.charAt( position );
                continue;
            }

            if( lastBlock )
            {
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = 2;
            position = -1;
            key = 92;
            lastBlock = true;
        }

        messages = decoded;
        // From class loading on, trySelect queues its refresh on the Swing event thread.
        runLater = true;
    }
}
