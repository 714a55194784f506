/*
 * Parses a rule script from a file, stream or string into PropertyEntry rules, a tree of RuleNode
 * scopes and a table of named aliases, then applies the matching profile rules. Tokens come from a
 * stack of tokenizers: an import pushes a new source, which is read to its end before the outer
 * source resumes. parseAll calls parseBlock for each token, and parseBlock tries a quoted literal,
 * then a keyword construct (condition, loop, instantiate, group), then special commands, aliases
 * and commands. Parsed values pass between steps on valueStack, and nested constructs are tracked
 * as frames on ParseState. Conditions become predicates on ConditionRule nodes, tested later
 * against a BindingFactory by the static evaluation helpers, which share one static PropertyMap
 * that enterScope clears.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.image.AbstractImageSource;
import app.image.SourceKind;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.io.IOUtils;

/**
 * Defines the abstract syntax of {@link PropertyEntry}s.
 * The syntax allows control-flow evaluation of features providing conditional expressions and lexical scopes.
 * The abstract syntax tree consists of {@link RuleNode} nodes.
 */
public class RuleParser
{
    /**
     * Public constants read from the message table; being final and static, they are assigned once
     * in the static initializer, after MESSAGES is built.
     */
    public static final String PREFIX;
    /**
     * Shared by every parser in the process. logDebug writes it, convertString and GET_FLAG
     * evaluation read it, and every enterScope clears it, so parsers running at once see and erase
     * each other's entries.
     */
    @NotNull
    private static final PropertyMap helper;
    public static final String SEPARATOR;
    public static final String KEYWORD;
    public static final String OPERATOR;
    public static final String DELIMITER;

    /**
     * Stack of open token sources. The last element is the one being read; parseImport appends to
     * it, and parseAll pops the last one when it reaches end of file.
     */
    @NotNull
    protected Deque<ReaderStreamTokenizer> tokenSources = new ArrayDeque<>();
    /**
     * Holds the scope tree, the frame stack, the recorded errors and the source file; it is
     * created in the constructor before the first tokenizer is added.
     */
    @NotNull
    protected ParseState state;

    /**
     * Tokens no construct claimed, stored as GlobFilters by addWordToken. They are only reported:
     * in parseAll's closing debug check and in parseOperands' missing-operand error.
     */
    private Deque<Filter> pendingTokens = new ArrayDeque<>();
    /**
     * Hand-off between parsing steps. Quoted literals, groups, alias lookups and value calls push
     * onto it, and their callers pop the last element; values left behind are only logged.
     */
    private Deque<Filter> valueStack = new ArrayDeque<>();
    /**
     * Set by matchToken when a continuation word re-enters a construct. parseCondition reads and
     * resets it through takeCurrentType, which turns the next condition into an ELSE branch.
     */
    private TokenType currentType = TokenType.UNDEFINED;
    /**
     * Above 0 logs new aliases, above 1 logs parsing steps, above 2 logs frames and comparison
     * results; parseReader sets it to 2 in debug mode and 1 otherwise.
     */
    protected int logLevel = 0;
    @NotNull
    protected Map<String, Filter> variables = new HashMap<>();
    @NotNull
    private List<PropertyEntry> rules = new ArrayList<>();
    /**
     * Replaced by the word that follows the version command.
     */
    @NotNull
    private String sourceName = MESSAGES[5];
    @NotNull
    protected final EntryListener listener;

    /**
     * Message and format table used by index throughout the class; it is filled once, in the
     * static initializer.
     */
    private static final String[] MESSAGES;

    static
    {
        // Unpacks the message table: two packed blocks of length-prefixed chunks, each chunk XOR-decoded.
        final String[] strings = new String[76];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Gives the length of the first chunk; each later chunk length is read from the packed
        // text itself, from the char just before that chunk.
        char chunkLength = '\u001f';
        int position = -1;
        // Each block has its own seed, which is combined with a key that cycles every seven
        // characters, so the value XORed into a char depends on the block and on the char's index
        // modulo 7.
        int seed = 62;
        boolean lastBlock = false;
        // Every slot is pre-filled, so an index the unpacking never reaches holds a String rather
        // than null.
        java.util.Arrays.fill(strings, "");
        // The loop starts only when the first block has content; it ends when the second block is
        // used up.
        if (packed.length() > 0)
        while (true)
        {
            // Steps past the length char (or, on the first pass, moves from -1 to 0), so the
            // substring covers just the chunk's text.
            position++;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                final int key;
                switch (index % 7)
                {
                    case 0: key = 102; break;
                    case 1: key = 3; break;
                    case 2: key = 74; break;
                    case 3: key = 27; break;
                    case 4: key = 23; break;
                    case 5: key = 124; break;
                    default: key = 117; break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            }
            while (index < chars.length);
            // Chunks fill the table in order, so a message's index is its position across both
            // blocks.
            strings[count++] = new String(chars).intern();
            // position now sits on the next length char; while it lies inside the block, another
            // chunk follows.
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the first block ends, the fields are reset for the second block with its own
            // length and seed; lastBlock makes that block's end stop the loop.
            if (lastBlock)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = '2';
            position = -1;
            seed = 54;
            lastBlock = true;
        }
        // The named constants are assigned after the table exists because each one is a lookup
        // into it.
        MESSAGES = strings;
        SEPARATOR = MESSAGES[28];
        OPERATOR = MESSAGES[46];
        DELIMITER = MESSAGES[49];
        PREFIX = MESSAGES[29];
        KEYWORD = MESSAGES[1];
        helper = new PropertyMap();
    }

    public RuleNode getScope () {
        return getState().getScope();
    }

    /**
     * Makes node the state's current scope; evaluateScope uses it to open a scope and applyScope
     * uses it to return to the parent.
     */
    public boolean matches(RuleNode node) {
        return state.setScope(node);
    }

    @NotNull
    public RuleNode getParentScope() {
        return getState().getParentScope();
    }

    public boolean isFinished() {
        return getState().isFinished();
    }

    protected boolean hasTokenSource() {
        return !tokenSources.isEmpty();
    }

    /**
     * Returns the innermost source, which is the most recently imported one, or null once every
     * source is popped; isEof, isNewline and nextToken2 assume a source is still open.
     */
    @Nullable
    protected StreamTokenizer currentTokenizer() {
        return hasTokenSource() ? tokenSources.getLast() : null;
    }

    /**
     * Gives -1 when no source is left, so errors recorded after the last pop carry that line.
     */
    protected int currentLine() {
        return hasTokenSource() ? currentTokenizer().lineno() : -1;
    }

    /**
     * Reads and clears the flag in one step, so one continuation affects only the next construct
     * parsed.
     */
    protected TokenType takeCurrentType() {
        final TokenType type = currentType;
        currentType = TokenType.UNDEFINED;
        return type;
    }

    @NotNull
    public Map<String, Filter> getVariables() {
        return variables;
    }

    @NotNull
    public List<PropertyEntry> getRules() {
        return rules;
    }

    @NotNull
    public ParseState getState() {
        return state;
    }

    @NotNull
    protected Deque<Frame> getFrames() {
        return state.getFrames();
    }

    protected void reportError(Exception e) {
        state.addError(e);
    }

    protected boolean hasError() {
        return state.hasError();
    }

    @Nullable
    protected Exception getLastError() {
        return state.getLastError();
    }

    @NotNull
    public EntryListener getListener() {
        return listener;
    }

    /**
     * Frames are added at the front, so the first element of the frame stack is the innermost
     * construct; the debug line shows the depth after the push.
     */
    protected Frame pushFrame(@NotNull TokenType sourceToken)
    {
        final Frame frame=new Frame(sourceToken,currentLine());
        getFrames().addFirst(frame);
        if(logLevel>2&&!frame.getType().isQuiet())
            listener.debug(String.format(MESSAGES[59],currentLine(), getFrames().size(), frame.getType().getKeyword()));
        return frame;
    }

    /**
     * The debug line shows size + 1 so that a pop reports the same depth as its matching push.
     */
    protected void popFrame()
    {
        final Frame frame=getFrames().removeFirst();
        if(logLevel>2&&!frame.getType().isQuiet())
            listener.debug(String.format(MESSAGES[3], currentLine(), getFrames().size() + 1, frame.getType().getKeyword()));
    }

    /**
     * The reader becomes the bottom token source, and closeAll closes it; state must exist before
     * initReader so the parser is complete before any token is read.
     */
    protected RuleParser(@NotNull Reader reader, @Nullable File file, @NotNull EntryListener listener)
    {
        Objects.requireNonNull(reader);
        state=new ParseState(file);
        this.listener=Objects.requireNonNull(listener);
        initReader(reader);
    }

    /**
     * Decodes the file with the charset named by AppInfo.name. An exception while opening or
     * reading is sent to the listener as an error and the method returns null; parse errors are
     * stored in the returned parser's state instead.
     */
    @NotNull
    public static RuleParser parseFile(@NotNull File file, @NotNull EntryListener listener)
    {
        listener.info(MESSAGES[55]+file);
        try(Reader reader=new BufferedReader(new InputStreamReader(new FileInputStream(file),AppInfo.name))){
            return parseReader(reader,file,listener);
        }catch(Exception e){
            listener.error(Log.describe(e));
            return null;
        }
    }

    /**
     * Opens the file through AbstractImageSource as a generic source and parses it with
     * parseStream; an exception while opening is reported and yields null.
     */
    @Nullable
    public static RuleParser parseStreamFile(File file, @NotNull EntryListener listener)
    {
        listener.info(MESSAGES[67] + file);
        try(InputStream reader=AbstractImageSource.openStream(SourceKind.GENERIC,file.toPath())){
            return parseStream(reader,file,listener);
        }catch(Exception e){
            listener.error(Log.describe(e));
            return null;
        }
    }

    /**
     * The stream is closed when the wrapping reader is closed at the end of the try block.
     */
    public static RuleParser parseStream(@NotNull InputStream reader, @Nullable File file, @NotNull EntryListener listener)
    {
        try(Reader reader_=new BufferedReader(new InputStreamReader(reader,AppInfo.name))){
            return parseReader(reader_,file,listener);
        }catch(Exception e){
            listener.error(Log.describe(e));
            return null;
        }
    }

    /**
     * IOUtils.toInputStream without a charset and InputStreamReader without a charset both use the
     * platform default, so the text reads back as it was given. Failures are sent to the listener
     * only at debug level.
     */
    public static RuleParser parseString(String input, @NotNull EntryListener listener)
    {
        try(Reader reader=new InputStreamReader(IOUtils.toInputStream(input))){
            return parseReader(reader,null,listener);
        }catch(Exception e){
            listener.debug(Log.describe(e));
            return null;
        }
    }

    /**
     * An IOException from parsing is added to the state rather than thrown, and every token source
     * is closed before returning, so callers must check getState for errors.
     */
    @NotNull
    protected static RuleParser parseReader(@NotNull Reader reader, @Nullable File file, @NotNull EntryListener listener)
    {
        final RuleParser parser=new RuleParser(reader,file,listener);
        parser.logLevel=Environment.isDebug() ? 2 : 1;
        try{
            parser.parseAll();
        }catch(IOException e){
            parser.getState().addError(e);
        }
        parser.closeAll();
        return parser;
    }

    /**
     * Appending makes the new tokenizer current, so the next token read comes from it.
     */
    private ReaderStreamTokenizer initReader(Reader reader)
    {
        final ReaderStreamTokenizer tokenizer= Defaults.createTokenizer(reader);
        tokenSources.addLast(tokenizer);
        return tokenizer;
    }

    /**
     * pollLast returns null on an empty stack, so callers pop only while a source remains:
     * closeAll checks first, and parseAll pops only after seeing end of file.
     */
    private ReaderStreamTokenizer popTokenizer()
    {
        final ReaderStreamTokenizer tokenizer=tokenSources.pollLast();
        tokenizer.closeReader();
        return tokenizer;
    }

    protected void closeAll()
    {
        while(!tokenSources.isEmpty())
            popTokenizer();
    }

    /**
     * Resets the scope state and reads the first token, then parses one block per loop. At end of
     * file the current source is closed and control goes back to the enclosing source, if any.
     */
    protected ParseResult parseAll() throws IOException
    {
        enterScope();
        nextToken2();
        while(true){
            if(isEof()){
                popTokenizer();
                if(hasTokenSource())
                    continue;
                break;
            }
            final ParseResult result=parseBlock(null);
            if(result==ParseResult.FAILED){
                if(hasError())
                    break;
                if(currentLine()==1)
                    reportError(new ErrorCodeException(String.format(MESSAGES[13], getState().getFile()), currentLine()));
                else
                    reportError(new ErrorCodeException(String.format(MESSAGES[20]), currentLine()));
                break;
            }
            // Tokens that nothing claimed are kept as pending rather than stopping the parse.
            if(result==ParseResult.UNHANDLED)
                addWordToken();
            nextToken2();
        }
        if(logLevel>2&&!pendingTokens.isEmpty())
            listener.error(String.format(MESSAGES[19], pendingTokens));
        // The outcome depends only on the final validity check, which also triggers rule
        // application.
        return finishParse();
    }

    /**
     * Also clears the static helper map, which removes entries stored by logDebug and by any other
     * parser.
     */
    public void enterScope()
    {
        getState().reset();
        helper.clear();
    }

    /**
     * Newlines are skipped. A token with no string value, such as a single ordinary char, is
     * stored as that char, and each stored token triggers a warning with its line.
     */
    public void addWordToken()
    {
        if (isNewline())
            return;
        String cont;
        if(currentTokenizer().sval == null){
            cont=Character.toString((char) currentTokenizer().ttype);
            listener.warning(String.format(MESSAGES[74],currentLine(),cont));
        }else {
            cont=currentTokenizer().sval;
            listener.warning(String.format(MESSAGES[11], currentLine(), cont));
        }
        pendingTokens.addLast(new GlobFilter(cont));
    }

    /**
     * Returns the new token type; a pushed-back token is returned again before any new input is
     * read.
     */
    protected int nextToken2() throws IOException
    {
        return currentTokenizer().nextToken();
    }

    protected boolean isNewline()
    {
        return currentTokenizer().ttype == '\n';
    }

    protected boolean isEof()
    {
        return currentTokenizer().ttype == StreamTokenizer.TT_EOF;
    }

    protected boolean isContent()
    {
        return !isNewline() && !isEof();
    }

    /**
     * Advances and returns the token's text, which StreamTokenizer leaves null for tokens without
     * text, such as single chars, numbers and end of file.
     */
    @Nullable
    private String readWord() throws IOException
    {
        nextToken2();
        return currentTokenizer().sval;
    }

    /**
     * End of file and newline are left for the caller. Otherwise a literal is tried first, then
     * the keyword path. STEP_IN means a continuation opened another construct of the same kind, so
     * the loop parses again, using the keyword captured before the loop.
     */
    protected ParseResult parseBlock(Frame endFrame) throws IOException
    {
        String keyword;
        ParseResult result;
        if(currentTokenizer().ttype==StreamTokenizer.TT_EOF||currentTokenizer().ttype=='\n')
            return ParseResult.UNHANDLED;

        result=parseQuotedString();
        if(result!=ParseResult.UNHANDLED)
            return result;

        keyword=currentTokenizer().sval;
        while(true){
            result=parseKeyword(endFrame,keyword);
            if(result!=ParseResult.STEP_IN)
                return result;
            if(logLevel>1)
                listener.debug(String.format(MESSAGES[75],currentLine(),getFrames().size()));
        }
    }

    /**
     * Treats the token as a literal value when it was read as a double-quoted string or when its
     * text equals the empty string, and pushes it onto valueStack.
     */
    public ParseResult parseQuotedString() {
        if(currentTokenizer().ttype != '\"' &&("".equals(currentTokenizer().sval)==false)) {
            return ParseResult.UNHANDLED;
        }
        else {
            valueStack.addLast(new GlobFilter(currentTokenizer().sval));
            return ParseResult.SUCCESS;
        }
    }

    /**
     * Each construct runs inside its own frame. The frame is popped for every result except
     * FAILED, so after a failure the failing construct's frame stays on the stack.
     */
    private ParseResult parseTyped(TokenType sourceToken) throws IOException
    {
        ParseResult result;
        final Frame frame=pushFrame(sourceToken);
        switch(sourceToken)
        {
            case CONDITION:
                result =parseCondition(frame);
                break;

            case LOOP:
                result =parseLoop(frame);
                break;

            case INSTANTIATE:
                result =parseInstantiate(frame);
                break;

            case PARENTHESIS:
                result =parseGroup(frame,TokenType.PARENTHESIS);
                break;

            case ARRAY:
                result =parseGroup(frame,TokenType.ARRAY);
                break;

            default:
                listener.error(MESSAGES[18] + sourceToken);
                result=ParseResult.FAILED;
                break;
        }
        if(result!=ParseResult.FAILED)
            popFrame();
        return result!=ParseResult.FAILED ? result : ParseResult.FAILED;
    }

    /**
     * Shared body loop for block constructs. It reads tokens until the construct's end word or end
     * char, or until a continuation word appears. Blank lines are skipped and end of file fails as
     * an unterminated block. Each other token is parsed as a nested block and then passed to
     * extra, the construct's hook, which claims values from valueStack or the current word.
     */
    private ParseResult parseAlternatives(Frame ctxFrame, Supplier<ParseResult> extra)throws IOException
    {
        while(true){
            String nextToken=readWord();
            if(isNewline())
                continue;
            if(isEof())
            {
                reportError(new ErrorCodeException(String.format(MESSAGES[12], ctxFrame.getType().name()), currentLine()));
                return ParseResult.FAILED;
            }
            // The match is checked before parsing the token, so an end or continuation word is
            // never treated as content.
            ParseResult result=matchToken(nextToken,ctxFrame.getType());
            if(result==ParseResult.SUCCESS||result==ParseResult.STEP_IN)
                return result;
            result=parseBlock(ctxFrame);
            if(result==ParseResult.FAILED)
                return result;
            ParseResult extra_=extra.get();
            if(extra_==ParseResult.FAILED)
                return result;
            // A token that neither the nested parse nor the hook claimed is kept as pending.
            if(extra_==ParseResult.UNHANDLED&&result==ParseResult.UNHANDLED)
                addWordToken();
        }
    }

    /**
     * Returns SUCCESS when the word equals the type's end word or the char equals its end token,
     * and UNHANDLED when the word is not one of the type's continuations. For a continuation, the
     * following token is read ahead.
     */
    private ParseResult matchToken(String nextToken, TokenType sourceToken) throws IOException
    {
        if (sourceToken.getEndKeyword().equals(nextToken)||currentTokenizer().ttype==sourceToken.getEndToken())
            return ParseResult.SUCCESS;
        if(!sourceToken.getContinuations().contains(nextToken))
            return ParseResult.UNHANDLED;
        nextToken2();
        // a continuation followed by this type's own keyword ends the block, otherwise the parser steps into a new one
        final ParseResult result=sourceToken.getKeyword().equals(currentTokenizer().sval)
                ? ParseResult.SUCCESS
                : ParseResult.STEP_IN;
        // currentType records the type so the re-entered construct knows it is a continuation. The
        // look-ahead token is pushed back so the next read returns it.
        this.currentType=sourceToken;
        pushBackToken();
        return result;
    }

    private void pushBackToken()
    {
        currentTokenizer().pushBack();
    }

    /**
     * A keyword construct runs through parseTyped; a STEP_IN result runs the same construct once
     * more, which then begins the continuation branch. Anything unclaimed falls through to
     * parseValue.
     */
    private ParseResult parseKeyword(Frame ctxFrame, String keyword) throws IOException
    {
        final TokenType typed=findTokenType(keyword);
        ParseResult result =ParseResult.UNHANDLED;
        if(typed != TokenType.UNDEFINED)
            result = parseTyped(typed);
        if(result == ParseResult.STEP_IN)
            return parseTyped(typed);
        return (result == ParseResult.UNHANDLED)
                ? parseValue(ctxFrame)
                : result;
    }

    /**
     * Types are checked in declaration order and the first match wins: a one-char keyword is
     * compared with the token's char code, and a longer one with the word.
     */
    public TokenType findTokenType(String keyword)
    {
        for(TokenType type : TokenType.values())
        {
            if (type.getKeyword().length() == 1 ? currentTokenizer().ttype == type.getToken() : type.getKeyword().equals(keyword)) {
                return type;
            }
        }
        return TokenType.UNDEFINED;
    }

    /**
     * Adds the node under the current scope and makes it current, so rules parsed next become its
     * children until applyScope returns to the parent.
     */
    protected boolean evaluateScope(@NotNull RuleNode ruleNode){
        getScope().addChild(ruleNode);
        return matches(ruleNode);
    }

    protected boolean applyScope(){
        return matches(getScope().getParent());
    }

    /**
     * Runs evaluateValueWith with a listener that drops every message.
     */
    @NotNull
    public static Filter evaluateValue(@Nullable Filter value, @Nullable BindingFactory vt1) {
        return evaluateValueWith(value , vt1 , NullReporter.INSTANCE);
    }

    /**
     * A null value becomes an empty literal. Without a binding, or for a pattern, the value is
     * returned unchanged. Otherwise it is compiled into a call whose name picks the evaluation; an
     * unknown name is reported, and both an unknown name and a missing or empty call return the
     * value as it is.
     */
    @NotNull
    public static Filter evaluateValueWith(@Nullable Filter value, @Nullable BindingFactory vt1,@NotNull EntryListener listener)
    {
        if(value == null) {
            return new GlobFilter("");
        }
        else if(vt1 == null || value.isPattern()) {
            return value;
        }
        else
        {
            final CommandCall call = value.compile();
            if(call != null && ! call.isEmpty()){
                final String name = call.getValue();
                final List<Filter> children = call.getChildren();
                final ValueKind kind = ValueKind.parse(name);
                if(kind == null)
                {
                    listener.error(String.format(MESSAGES[66], name));
                    return value;
                }
                switch(kind){
                    case NAME:
                        return evaluateName(vt1 , children , listener);
                    case PROP:
                        return evaluateFunction(vt1 , children , listener);
                    case PROP_ANCESTOR:
                        return evaluateContains(vt1 , false , children);
                    case PROP_ANCESTOR_IF_UNSET:
                        return evaluateContains(vt1 , true , children);
                    case PATH:
                        return evaluatePath(vt1 , children , listener);
                    case GET_FLAG:
                        return evaluateBase(children , listener);
                    default:
                        listener.error(String.format(MESSAGES[72], value));
                        return value;
                }
            }
            else { return value; }
        }
    }

    /**
     * Only a call without arguments reads the binding's NAME property; a call with arguments
     * yields null.
     */
    private static Filter evaluateName(BindingFactory vt1, List<Filter> children, @NotNull EntryListener listener) {
        return children.isEmpty() ?
                 evaluateVariable(vt1 , NameKind.NAME , listener) :
                 null ;
    }

    /**
     * The first argument names a property. Filter2 resolves it to a Key against the binding, and
     * an unknown name gives an empty literal with no error.
     */
    @NotNull
    protected static Filter evaluateFunction(BindingFactory vt1, List<Filter> children, @NotNull EntryListener listener)
    {
        if(vt1 == null)
        {
            listener.error(String.format(MESSAGES[57], children));
            return new GlobFilter("");
        }
        else if(children.size() < 1)
        {
            listener.error(String.format(MESSAGES[9], children));
            return new GlobFilter("");
        }
        else
        {
            final String name = children.get(0).getValue();
            final Key key = Filter2.getInstance().findKey(name, vt1);
            if (key == null)
            {
                return new GlobFilter("");
            }
            else {
                return evaluateVariable(vt1, key, listener);
            }
        }
    }

    /**
     * Turns the property into text: null becomes empty, a String is used as it is, and any other
     * object goes through toString. A null key is reported and yields null.
     */
    private static Filter evaluateVariable(BindingFactory vt1, Key key, @NotNull EntryListener listener) {
        if (key == null) {
            listener.error(String.format(MESSAGES[40], key, vt1.getProperty(NameKind.NAME)));
            return null;
        }
        final Object value = vt1.getProperty(key);
        String name;
        if (value == null) {
            name = "";
        } else if (value instanceof String) {
            name = (String) value;
        } else {
            name = value.toString();
        }
        return new GlobFilter(name);
    }

    /**
     * The first argument picks the path-name or path-type property; no arguments, or any other
     * selector, give an empty '/' list. A Path property is split into its name elements, so a/b/c
     * gives the three items a, b and c. A List property is used as it is; any other value is
     * logged and passed to the list as null content.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    private static Filter evaluatePath(BindingFactory vt1, List<Filter> children, @NotNull EntryListener listener)
    {
        if(CollectionUtils.isNullOrEmpty(children))
            return new ListValue('/', new String[0]);
        Action kind;
        if(children.isEmpty() || MESSAGES[22].equals(children.get(0).getValue()))
            kind=Action.PATH_NAME;
        else if(MESSAGES[45].equals(children.get(0).getValue()))
            kind=Action.PATH_TYPE;
        else
            return new ListValue('/', new String[0]);

        Object value=vt1.getProperty(kind);
        List<String> content=null;
        if(value instanceof Path)
        {
            content=new ArrayList<>();
            for(Path part : (Path) value)
                content.add(part.toString());
        }
        else if(value instanceof List)
        {
            try {
                content=(List<String>)value;
            }catch(Exception e){
                listener.error(Log.describe(e));
            }
        }
        else
            listener.debug(MESSAGES[15]+value);
        return new ListValue('/',content);
    }

    /**
     * Needs a PropertyNode binding and at least three arguments: the property to return, the
     * property to test, then one or more accepted values. For example, with arguments label, kind,
     * a, b, a binding whose kind is c but whose parent's kind is b returns the parent's label. No
     * match, or an unknown key, gives an empty value.
     */
    private static Filter evaluateContains(BindingFactory vt1, boolean ifNotSet, List<Filter> children)
    {
        final GlobFilter result=new GlobFilter("");
        if (vt1 instanceof PropertyNode && children.size() >= 3)
        {
            int i=0;
            final Key ruleKey=Filter2.getInstance().findKey(children.get(i++).getValue(), vt1);
            if (ruleKey == null)
                return result;

            // The if-unset form returns the binding's own value without searching when that value
            // is not blank and differs from one marker string in the message table.
            if (ifNotSet)
            {
                final String prop = vt1.getPropertyString(ruleKey);
                if (CollectionUtils.isBlank(prop) == false && (MESSAGES[8].equals(prop)) == false) {
                    result.setValue(prop);
                    return result;
                }
            }

            final String search = children.get(i++).getValue();
            final Key propKey = Filter2.getInstance().findKey(search, vt1);
            if (propKey == null)
                return result;

            // Every argument after the two keys is an accepted value.
            final List<String> values = new ArrayList<>(children.size() - 1);
            for (int k = i; k < children.size(); k++)
                values.add(children.get(k).getValue());
            // walk up the ancestors until one has a matching property value
            PropertyNode node = (PropertyNode) vt1;
            while (node != null)
            {
                if (values.contains(node.getPropertyString(propKey))){
                    result.setValue(node.getPropertyString(ruleKey));
                    return result;
                }
                node = node.getParentNode();
            }
            return result;
        }
        return result;
    }

    /**
     * Looks the first argument up in the shared helper map that logDebug fills; a call without
     * arguments is reported and gives an empty literal.
     */
    @NotNull
    private static Filter evaluateBase(@NotNull List<Filter> children, @NotNull EntryListener listener)
    {
        String content;
        if(children.isEmpty()==false) {
            final String binding = children.get(0).getValue();
            content=(String) helper.get(binding);
        }else {
            listener.error(MESSAGES[73]);
            content="";
        }
        return new GlobFilter(content);
    }

    /**
     * A condition begins either from its keyword, whose text sets the condition kind, or as a
     * continuation flagged by currentType, which makes it an ELSE branch. The first ConditionRule
     * is opened as the current scope so the body's rules nest under it.
     */
    protected ParseResult parseCondition(Frame frame) throws IOException
    {
        ConditionKind nextCondition;
        final Deque<ConditionRule> ruleStack=new ArrayDeque<>();
        if(currentType==TokenType.UNDEFINED){
            nextCondition=ConditionKind.parse(currentTokenizer().sval);
        }else if(currentType==TokenType.CONDITION){
            takeCurrentType();
            nextCondition=ConditionKind.ELSE;
        }else {
            listener.error(MESSAGES[27] + currentType);
            return ParseResult.FAILED;
        }
        {
            ConditionRule initialCondition = new ConditionRule(getScope(), null, nextCondition);
            ruleStack.addLast(initialCondition);
            evaluateScope(initialCondition);
        }

        final Deque<Filter> operands=new ArrayDeque<>();
        // The hook moves values from valueStack into operands, turns comparison words into
        // predicates on the most recent rule, and starts a new AND or OR rule for logical words. A
        // word it does not know returns UNHANDLED so that the shared loop stores it as pending.
        ParseResult result=parseAlternatives(frame,()->{
            try {
                ParseResult result_ = ParseResult.UNHANDLED;
                if (valueStack.isEmpty() == false) {
                    operands.addLast(valueStack.pollLast());
                    result_ = ParseResult.SUCCESS;
                } else {
                    String word = currentTokenizer().sval;
                    ComparisonOp op = ComparisonOp.parse(word);
                    if (op != ComparisonOp.UNDEFINED) {
                        result_ = parseComparison(op, ruleStack.getLast(), operands, false, frame);
                    } else {
                        final ConditionKind logicalOp = ConditionKind.parse(word);
                        if ((logicalOp == ConditionKind.OR || logicalOp == ConditionKind.AND)) {
                            ruleStack.addLast(new ConditionRule(getScope(), null, logicalOp));
                            result_ = ParseResult.SUCCESS;
                        }
                    }
                }
                return result_;
            } catch (IOException e) {
                listener.error(Log.describe(e));
                return ParseResult.FAILED;
            }
        });
        // On success the condition scope is closed and the extra AND/OR rules are folded into the
        // first rule. A failure skips both steps.
        if(result!=ParseResult.FAILED){
            applyScope();
            final ParseResult combined=combineConditions(ruleStack);
            if(combined!=ParseResult.SUCCESS)
                return combined;
        }
        return result;
    }

    /**
     * Rules are folded from left to right into the first one, so A, AND B, OR C evaluates as (A
     * and B) or C. An empty stack fails, and any later rule that is not AND or OR is reported as
     * an error.
     */
    private ParseResult combineConditions(Deque<ConditionRule> ruleStack)
    {
        if(logLevel > 1 && ruleStack.size() > 1)
            listener.debug(String.format(MESSAGES[14], currentLine(), ruleStack.size()));
        if(ruleStack.isEmpty())
            return ParseResult.FAILED;
        final ConditionRule baseRule=ruleStack.pollFirst();
        final RuleNode baseScope=baseRule.getParent();
        // fold the following AND/OR rules into the predicate of the first rule
        while(!ruleStack.isEmpty()){
            final ConditionRule ruleB = ruleStack.pollFirst();
            // Both predicates are captured before the replacement, so each merge wraps the
            // combination built so far instead of calling itself.
            final Predicate p1 = baseRule.getPredicate(), p2 = ruleB.getPredicate();
            switch (ruleB.kind) {
                case AND:
                    baseRule.setPredicate(vt1 -> p1.test(vt1) && p2.test(vt1));
                    break;
                case OR:
                    baseRule.setPredicate(vt1 -> p1.test(vt1) || p2.test(vt1));
                    break;
                default:
                    reportError(new ErrorCodeException(MESSAGES[6] + ruleB.kind, currentLine()));
                    return ParseResult.FAILED;
            }
            baseScope.removeChild(ruleB);
        }
        return ParseResult.SUCCESS;
    }

    /**
     * polarity true means negated. NOT reads the next word as the operator and runs again with
     * polarity true, so two NOTs in a row still give a negated test.
     */
    private ParseResult parseComparison(ComparisonOp compOp, ConditionRule scope, Deque<Filter> args,
                                        boolean polarity, Frame frame) throws IOException {
        ParseResult result=ParseResult.UNHANDLED;
        switch (compOp) {
            case UNDEFINED:
                return result;
            case EQUALS:
                return parseEquals(scope, polarity, args, frame);
            case IN:
                return parseIn(scope, polarity, args, frame);
            case CONTAINS:
                return parseContains(scope, polarity, args, frame);
            case NOT:
                return parseNegation(scope, args, frame);
            default:
                listener.error(MESSAGES[71] + compOp);
                return result;
        }
    }

    /**
     * The predicate resolves both operands against the binding when it is tested, and returns
     * false when they cannot be resolved. Two plain values are compared as collections, and two
     * wildcards are reported and give false. With one wildcard the sides are swapped if needed so
     * the wildcard is on the right, and the plain values are checked with containsSublist.
     */
    private ParseResult parseEquals(final ConditionRule scope, final boolean polarity,
                                    final Deque<Filter> arguments, Frame sourceToken)
            throws IOException {
        final Comparison comparison=new Comparison(ComparisonOp.EQUALS, polarity);
        parseOperands(comparison, arguments, sourceToken);
        // The line is captured while parsing, so later logs point at the source line rather than
        // wherever the tokenizer is when the test runs.
        final int line=currentLine();
        scope.setPredicate(vt1 -> {
            Boolean result;
            final Comparison vt2 = Comparison.resolve(comparison, vt1);
            if(vt2 == null) {
                return false;
            }
            if (vt2.left.isWildcard() == false && vt2.right.isWildcard() == false) {
                result = CollectionUtils.valuesEqual(vt2.left, vt2.right);
            }
            else if (vt2.left.isWildcard() && vt2.right.isWildcard()) {
                listener.error(String.format(MESSAGES[30], vt2.left, vt2.right));
                return false;
            }
            else {
                if(vt2.left.isWildcard()) {
                    vt2.swap();
                }
                result = containsSublist(vt2.left.getValues(), vt2.right.getValues());
            }
            if (polarity)
                result = !result;
            if (logLevel > 2) {
                vt2.logResult(result, line);
            }
            return result;
        });
        return ParseResult.SUCCESS;
    }

    /**
     * The word after NOT must exist and is parsed as the comparison operator.
     */
    private ParseResult parseNegation(ConditionRule scope, Deque<Filter> arguments, Frame sourceToken) throws IOException {
        final String word = readWord();
        if (word == null) {
            reportError(new ErrorCodeException(MESSAGES[51], currentLine()));
            return ParseResult.FAILED;
        }
        return parseComparison(ComparisonOp.parse(word), scope, arguments, true, sourceToken);
    }

    /**
     * x IN y is rewritten as y CONTAINS x by swapping the operands and changing the operator, then
     * handled exactly like contains.
     */
    private ParseResult parseIn(ConditionRule scope, boolean polarity, Deque<Filter> arguments,
                                Frame sourceToken) throws IOException {
        ParseResult result;
        Comparison comparison=new Comparison(ComparisonOp.IN, polarity);
        result = parseOperands(comparison, arguments, sourceToken);
        if (result != ParseResult.SUCCESS)
            return result;
        comparison.swap();
        comparison.operator=ComparisonOp.CONTAINS;
        return addComparisonCondition(scope, polarity, comparison);
    }

    private ParseResult parseContains(ConditionRule scope, boolean polarity, Deque<Filter> arguments,
                                      Frame sourceToken) throws IOException {
        final Comparison comparison=new Comparison(ComparisonOp.CONTAINS, polarity);
        parseOperands(comparison, arguments, sourceToken);
        return addComparisonCondition(scope, polarity, comparison);
    }

    /**
     * A comparison that isComplete rejects fails while parsing. Otherwise the predicate wraps
     * evaluateComparison and turns any exception into false after reporting it.
     */
    public ParseResult addComparisonCondition(@NotNull ConditionRule scope, boolean polarity, @NotNull Comparison comparison)
    {
        if (comparison.isComplete() == false) {
            reportError(new ErrorCodeException(String.format(MESSAGES[70], comparison), currentLine()));
            return ParseResult.FAILED;
        }
        else
        {
            final int line = currentLine();
            scope.setPredicate(vt1 -> {
                try
                {
                    return evaluateComparison(vt1 , polarity , comparison , line);
                }
                catch (Exception e)
                {
                    listener.error(Log.describe(e));
                    return false;
                }
            });
            return ParseResult.SUCCESS;
        }
    }

    /**
     * A pattern on the left goes to checkComparison. Otherwise the left must be a literal and the
     * right must not be a pattern, and the test is substring containment: left abcd with right bc
     * is true. The early error returns give false before polarity is applied, so a negated test
     * with bad operands is false too.
     */
    public boolean evaluateComparison(BindingFactory vt1, boolean polarity,
                                      Comparison clause, final int line) {
        boolean result;
        final Comparison comparison = Comparison.resolve(clause, vt1);
        if(comparison == null)
            return false;
        if(comparison.left.isPattern()) {
            result = checkComparison(comparison, line);
        }
        else
        {
            if (!comparison.left.isLiteral()) {
                listener.error(String.format(MESSAGES[54], comparison, line));
                return false;
            }
            if (comparison.right.isPattern()) {
                listener.error(String.format(MESSAGES[69], comparison, line));
                return false;
            }
            Filter a1 = comparison.left, b = comparison.right;
            result = a1.getValue().contains(b.getValue());
        }
        if (polarity) {
            result = !result;
        }
        if (logLevel > 2) {
            comparison.logResult(result, line);
        }
        return result;
    }

    /**
     * The left must be a pattern that is not a wildcard. A literal on the right must be one of the
     * left's children. A wildcard on the right is matched with containsAll. Any other pattern must
     * appear as a contiguous run among the left's children.
     */
    public boolean checkComparison(Comparison comparison, final int line) {
        if(comparison.left.isWildcard()) {
            listener.error(String.format(MESSAGES[4], comparison.left, line));
            return false;
        }
        if(comparison.right.isLiteral()) {
            return comparison.left.getChildren().contains(comparison.right);
        }
        if(comparison.right.isPattern()) {
            if (comparison.right.isWildcard()) {
                return containsAll(comparison.left.getValues(), comparison.right.getValues());
            }
            return Collections.indexOfSubList(comparison.left.getChildren(), comparison.right.getChildren())!=-1 ;
        }
        listener.error(String.format(MESSAGES[21], comparison, line));
        return false;
    }

    /**
     * Skipping starts on and total is 0, so values may come before the match and after it: [a,b,c]
     * contains [b,c] is true.
     */
    public static boolean containsAll(List<String> values, List<String> match)
    {
        return matchesSequence(values,match,true,0);
    }

    /**
     * Skipping starts off and total is the full size, so the match must start at the first value
     * and use up every value: [a,b] with [a] is false, [a,b] with [a,b] is true.
     */
    public static boolean containsSublist(List<String> values, List<String> match)
    {
        return matchesSequence(values,match,false,values.size());
    }

    /**
     * Walks values with i and match with j. While ignoreExtends is set, values that differ from
     * the current match element are skipped. A hit clears the flag, so later elements must follow
     * directly, and a mismatch then returns false. The result needs every match element used and,
     * unless skipping is still on, at least total values read. Example: [x,a,b] with [a,b] and
     * skipping skips x, matches a and b, and succeeds.
     */
    public static boolean matchesSequence(List<String> values, List<String> match, boolean ignoreExtends,final int total)
    {
        int i=0;
        int j=0;
        while(j<match.size())
        {
            String nextMatch=match.get(j);
            if("".equals(nextMatch)){
                ignoreExtends=true;
                ++j;
            }
            else if("".equals(nextMatch))
            {
                ++j;
                ++i;
                if(i>values.size())
                    return false;
                continue;
            }
            if(i>=values.size())
                break;
            if(Objects.equals(nextMatch,values.get(i)))
                ignoreExtends=false;
            else if(ignoreExtends == false)
                return false;
            if (ignoreExtends == false)
                ++j;
            ++i;
        }
        return !(!ignoreExtends && i < total)&&j==match.size();
    }

    /**
     * The left operand is the last collected operand. The right operand is the next token, parsed
     * as a block that must leave a value on valueStack. A missing left operand fails, and the
     * message includes the last pending token. If the block fails or leaves no value, its result
     * is returned with the right side unset.
     */
    public ParseResult parseOperands(@NotNull Comparison clause, Deque<Filter> arguments, Frame sourceToken) throws IOException
    {
        ParseResult result;
        final Filter lastArgument = arguments.pollLast();
        if (lastArgument == null)
        {
            final Filter pt = pendingTokens.isEmpty() ? null : pendingTokens.getLast();
            reportError(new ErrorCodeException(MESSAGES[31] + pt, currentLine()));
            return ParseResult.FAILED;
        }
        else
        {
            clause.left = lastArgument;
            if (valueStack.isEmpty() == false) {
                listener.debug(MESSAGES[41] + valueStack);
            }
            nextToken2();
            result = parseBlock(sourceToken);
            if (result == ParseResult.SUCCESS && valueStack.isEmpty() == false)
            {
                clause.right = valueStack.pollLast();
                if (valueStack.isEmpty() == false) {
                    listener.debug(MESSAGES[34] + valueStack);
                }
            }
            else
            {
                return result;
            }
        }
        listener.debug(String.format(MESSAGES[61] , currentLine() , clause.getLeftText() , clause.operator.getSymbol() , clause.getRightText()));
        return ParseResult.SUCCESS;
    }

    /**
     * The hook claims nothing, so only nested constructs in the body take effect, and other words
     * become pending tokens.
     */
    private ParseResult parseLoop(Frame frame)throws IOException
    {
        return parseAlternatives(frame
                ,()->{
                    return ParseResult.UNHANDLED;
                });
    }

    /**
     * The word after the keyword is matched to ArgumentKind without regard to case. Either
     * attribute spelling starts an entry definition whose arguments use '=' between name and
     * value; any other word fails.
     */
    private ParseResult parseInstantiate(final Frame frame) throws IOException
    {
        ArgumentKind kind;
        String ft=readWord();
        if(ft==null)
        {
            reportError(new ErrorCodeException(MESSAGES[64] + TokenType.INSTANTIATE.name() + MESSAGES[36] + TokenType.INSTANTIATE.getKeyword(), currentLine()));
            return ParseResult.FAILED;
        }
        kind=CollectionUtils.toEnum(ArgumentKind.class,ft.toUpperCase(),ArgumentKind.UNDEFINED);
        switch(kind){
            case ATTRIBUTE:
            case ATTRIBUT:
                return parseSymbol('=');
            default:
                break;
        }
        reportError(new ErrorCodeException(MESSAGES[10] + ft, currentLine()));
        return ParseResult.FAILED;
    }

    /**
     * Reads the entry name, then name=value arguments until a closing word taken from the message
     * table; blank lines are skipped. The entry is added to rules only after that closing word, so
     * failure or end of file leaves no partial entry.
     */
    private ParseResult parseSymbol(char delimiter) throws IOException {
        ArgumentKind arrtype;
        String word;
        String name;
        name=readWord();
        PropertyEntry entry = new PropertyEntry(name);
        while(true){
            word=readWord();
            if(isNewline())
                continue;
            if(isEof())
            {
                reportError(new ErrorCodeException(MESSAGES[35], currentLine()));
                return ParseResult.FAILED;
            }
            if (MESSAGES[50].equals(word))
                break;
            ListValue args = parseArguments(delimiter);
            // At least two parts are needed, the kind and its value, and the kind must name an
            // ArgumentKind.
            boolean hasTypeArgument = args.size() > 1;
            arrtype=hasTypeArgument?CollectionUtils.toEnum(ArgumentKind.class,args.get(0).getValue().toUpperCase(),ArgumentKind.UNDEFINED):ArgumentKind.UNDEFINED;
            if(hasTypeArgument&&arrtype !=ArgumentKind.UNDEFINED)
            {
                List<String> arguments;
                Filter typedArgument=args.get(1);
                // A value that isValid accepts becomes a one-item list; otherwise the filter's own
                // values are used, as with an array argument.
                if(typedArgument.isValid()){
                    arguments=new ArrayList<>(1);
                    arguments.add(typedArgument.getValue());
                }else
                    arguments=typedArgument.getValues();
                arrtype.apply(entry,arguments);
                continue;
            }
            // Only the first error is recorded, so a more specific message from parseArguments is
            // kept over this general one.
            if(!hasError())
                reportError(new ErrorCodeException(String.format(MESSAGES[47],args), currentLine()));
            return ParseResult.FAILED;
        }
        rules.add(entry);
        return ParseResult.SUCCESS;
    }

    /**
     * Starts at the current word (the kind), requires the delimiter next, then reads either an
     * array group, taken back from valueStack, or a single word. On error the partial list is
     * still returned; with one item it fails the caller's size check.
     */
    @NotNull
    private ListValue parseArguments(@NotNull char endDelimiter) throws IOException {
        String words, name;
        ListValue list = new ListValue();
        words = currentTokenizer().sval;
        if(words == null)
        {
            reportError(new ErrorCodeException(MESSAGES[33] , currentLine()));
            return list;
        }
        list.add(new GlobFilter(words));
        nextToken2();
        if (currentTokenizer().ttype != endDelimiter)
        {
            reportError(new ErrorCodeException(MESSAGES[60] + currentTokenizer().sval, currentLine()));
            return list;
        }
        name = readWord();
        if (currentTokenizer().ttype == TokenType.ARRAY.getToken())
        {
            parseTyped(TokenType.ARRAY);
            list.add(valueStack.pollLast());
            if(valueStack.isEmpty() == false) {
                listener.debug(MESSAGES[26] + valueStack);
            }
        }
        else if (name != null)
        {
            list.add(new GlobFilter(name));
        }
        else
        {
            reportError(new ErrorCodeException(MESSAGES[65], currentLine()));
            return list;
        }
        if (logLevel > 2)
            listener.debug(String.format(MESSAGES[42], currentLine(), list.get(0), endDelimiter, list));
        return list;
    }

    /**
     * The opening char must be current. The list starts with one empty slot that the hook fills: a
     * value from valueStack or a word replaces the last slot, and a second word in a slot that is
     * already filled is an error. For example, (a, b) gives the items a and b.
     */
    private ParseResult parseGroup(Frame frame, TokenType delimiter) throws IOException
    {
        if (currentTokenizer().ttype != delimiter.getToken()) {
            reportError(new ErrorCodeException(MESSAGES[24], currentLine()));
            return ParseResult.FAILED;
        }
        final ListValue list = new ListValue();
        list.add(new GlobFilter(""));
        ParseResult r1 = parseAlternatives(frame
                ,()->{
                    String word = currentTokenizer().sval;
                    if(valueStack.isEmpty()==false){
                        list.set(list.size() - 1 , valueStack.pollLast());
                        return ParseResult.SUCCESS;
                    }
                    if (word != null)
                    {
                        Filter lastItem = list.getLast();
                        if (lastItem != null && !lastItem.isEmpty())
                        {
                            reportError(new ErrorCodeException(String.format(MESSAGES[16], list.getSeparator(), lastItem, word), currentLine()));
                            return ParseResult.FAILED;
                        }
                        list.set(list.size() - 1 , new GlobFilter(word));
                        return ParseResult.SUCCESS;
                    }
                    // a separator starts the next item
                    if (currentTokenizer().ttype == ',' || currentTokenizer().ttype == '/'){
                        if (list.getLast() == null) {
                            list.set(list.size() - 1 , new GlobFilter(""));
                        }
                        list.add(new GlobFilter(""));
                        list.setSeparator((char) currentTokenizer().ttype);
                    }
                    return ParseResult.SUCCESS;
                });
        // A leading slot that is still empty is dropped, so an empty group yields an empty list.
        if(list.get(0).isEmpty())
            list.remove(0);
        if(r1 == ParseResult.SUCCESS)
        {
            // A value left by the closing step is added as a nested list.
            if(valueStack.isEmpty()==false)
            {
                listener.debug(MESSAGES[68] + valueStack);
                ListValue newList = ListValue.of(valueStack.pollLast());
                list.add(newList);
            }
            // The finished list is pushed so the enclosing parser can pop it.
            valueStack.addLast(list);
            if(logLevel>2)
                listener.debug(String.format(MESSAGES[52],currentLine(),list.toString()));
        }
        return r1;
    }

    /**
     * A token without text is left unhandled. Names are tried as special commands, then as
     * aliases, then as commands, so an alias cannot shadow a special command.
     */
    private ParseResult parseValue(Frame frame) throws IOException {
        ParseResult result;
        String name=currentTokenizer().sval;
        if (name == null) {
            return ParseResult.UNHANDLED;
        }
        else if ((result = parseSpecial(name, frame))
                != ParseResult.UNHANDLED) {
            return result;
        }
        else if ((result = parseVariable(name, frame))
                != ParseResult.UNHANDLED) {
            return result;
        }
        else
        {
            return parseCommand(name , frame);
        }
    }

    private ParseResult parseSpecial(String name, Frame frame) throws IOException {
        CommandKind commandType = CommandKind.parse(name);
        if(commandType == CommandKind.UNDEFINED) {
            return ParseResult.UNHANDLED;
        }
        else {
            return dispatchCommand(commandType);
        }
    }

    /**
     * A known command name starts a CommandCall whose arguments come from a following group. A
     * command with a positive argument count needs a group with at least that many children; extra
     * children are accepted. Specs that are neither alias commands nor value kinds are returned
     * unhandled.
     */
    private ParseResult parseCommand(String name, Frame sourceToken) throws IOException {
        ParseResult result;
        CommandSpec spec = CommandCall.findSpec(name);
        if(spec==null) {
            return ParseResult.UNHANDLED;
        }
        final CommandCall call=new CommandCall(spec);
        result=parseDispatch();
        if(result==ParseResult.FAILED)
            return result;
        if (spec.getArgumentCount() > 0) {
            if(result!=ParseResult.SUCCESS||valueStack.isEmpty()){
                result=ParseResult.FAILED;
            }else{
                List<Filter> arr=valueStack.pollLast().getChildren();
                if(spec.getArgumentCount() > arr.size())
                    result=ParseResult.FAILED;
                call.setArguments(arr);
            }
            if(result!=ParseResult.SUCCESS){
                reportError(new ErrorCodeException(String.format(MESSAGES[56], spec.getArgumentCount(), call), currentLine()));
                return ParseResult.FAILED;
            }
        }
        if(logLevel > 1)
            listener.debug(String.format(MESSAGES[62], call));
        if(spec instanceof AliasCommand) {
            return parseAliasCall(call);
        }else if(spec instanceof ValueKind){
            return parseValueCall(call);
        }else
            return ParseResult.UNHANDLED;
    }

    /**
     * Adds the rule under the current scope, so inside a condition it becomes a child of that
     * condition; these are the nodes applyAll later applies.
     */
    private ParseResult parseAliasCall(CommandCall call) throws IOException {
        final RuleNode ruleNode= ProfileRule.create(getScope(), call);
        getScope().addChild(ruleNode);
        return ParseResult.SUCCESS;
    }

    private ParseResult parseValueCall(CommandCall call) {
        valueStack.addLast(call);
        return ParseResult.SUCCESS;
    }

    /**
     * Looks at the next token: an array or parenthesis opening is parsed as a group, and any other
     * token is pushed back so the caller reads it again.
     */
    public ParseResult parseDispatch() throws IOException
    {
        int type = nextToken2();
        ParseResult result=parseTypedToken(type);
        if (result == ParseResult.UNHANDLED)
        {
            currentTokenizer().pushBack();
        }
        return result;
    }

    public TokenType tokenTypeOf (int tok)
    {
        return tok == TokenType.ARRAY.getToken() ?
                TokenType.ARRAY :
                tok == TokenType.PARENTHESIS.getToken() ?
                    TokenType.PARENTHESIS :
                    TokenType.UNDEFINED;
    }

    public ParseResult parseTypedToken(final int tok) throws IOException
    {
        final TokenType type=tokenTypeOf(tok);
        if(type == TokenType.UNDEFINED) {
            return ParseResult.UNHANDLED;
        }else {
            return parseTyped(type);
        }
    }

    /**
     * Pushes the stored Filter itself, not an evaluated form of it.
     */
    private ParseResult parseVariable(String name, Frame frame) {
        Filter value = getVariables().get(name);

        if (value == null) {
            return ParseResult.UNHANDLED;
        }
        else {
            valueStack.addLast(value);
            if (logLevel > 2)
                listener.debug(String.format(MESSAGES[7], currentLine(), name, value));

            return ParseResult.SUCCESS;
        }
    }

    private ParseResult dispatchCommand(CommandKind commandType) throws IOException
    {
        switch(commandType)
        {
            case ALIAS:
                return parseAlias();

            case IMPORT:
                return parseImport();

            case VERSION:
                return parseVersion();

            default:
                reportError(new ErrorCodeException(MESSAGES[44]+commandType.getKeyword(), currentLine()));
                return ParseResult.FAILED;
        }
    }

    /**
     * Reads the name, which must not be a command keyword, then either a group, taken from
     * valueStack, or the rest of the line through readValue. evaluateValue with a null binding
     * returns the value unchanged, so the alias stores what was parsed.
     */
    private ParseResult parseAlias() throws IOException {
        ParseResult result;
        Filter rvalue;
        String lvalue;

        lvalue=readWord();
        if(lvalue==null)
        {
            reportError(new ErrorCodeException(MESSAGES[39], currentLine()));
            return ParseResult.FAILED;
        }

        if(CommandKind.parse(lvalue)!=CommandKind.UNDEFINED){
            reportError(new ErrorCodeException(String.format(MESSAGES[17], lvalue), currentLine()));
            return ParseResult.FAILED;
        }

        result = parseDispatch();
        if(result==ParseResult.FAILED)
            return ParseResult.FAILED;

        if(result==ParseResult.UNHANDLED){
            rvalue=readValue();
            if(rvalue.isEmpty())
            {
                reportError(new ErrorCodeException(String.format(MESSAGES[23], lvalue), currentLine()));
                return ParseResult.FAILED;
            }
        }
        else{
            rvalue=valueStack.pollLast();
            if(valueStack.isEmpty() == false)
                listener.debug(MESSAGES[32] + valueStack);
        }

        rvalue=evaluateValue(rvalue, null);
        final Filter previous=getVariables().put(lvalue,rvalue);
        if(previous!=null)
        {
            listener.warning(String.format(MESSAGES[25],currentLine(),lvalue,rvalue,previous));
        }
        else if(logLevel>0)
        {
            listener.debug(String.format(MESSAGES[38],currentLine(),lvalue,rvalue));
        }
        return ParseResult.SUCCESS;
    }

    /**
     * One word gives a literal; several give a space-separated list, so a b c yields three items.
     */
    public Filter readValue() throws IOException
    {
        List<String> words=Defaults.readWords(currentTokenizer());
        if(words.size() == 1)
            return new GlobFilter(words.get(0));
        return new ListValue(' ', words);
    }

    /**
     * The name is first tried as given, relative to the working directory, then next to the file
     * given to the parser rather than next to an importing file. The opened file becomes the
     * current token source, so parsing continues inside it at once and returns here at its end.
     */
    private ParseResult parseImport()
    {
        String filename;
        Path filepath;
        try
        {
            filename=readWord();
            if (CollectionUtils.isBlank(filename))
            {
                reportError(new ErrorCodeException(MESSAGES[0] , currentLine()));
                return ParseResult.FAILED;
            }
            filepath=Paths.get(filename);
            if (filepath.toFile().exists() == false)
            {
                filepath=state.getFile().toPath().resolveSibling(filepath);
                if(filepath.toFile().exists() == false)
                {
                    reportError(new ErrorCodeException(MESSAGES[58]+filepath, currentLine()));
                    return ParseResult.FAILED;
                }
            }
            listener.info(String.format(MESSAGES[63], currentLine(), filepath));
            initReader(new BufferedReader(new InputStreamReader(new FileInputStream(filepath.toFile()), AppInfo.name)));
        }
        catch (IOException e)
        {
            listener.error(Log.describe(e));
            return ParseResult.FAILED;
        }
        return ParseResult.SUCCESS;
    }

    /**
     * Replaces sourceName with the word that follows; a missing word fails.
     */
    private ParseResult parseVersion() throws IOException {
        String newName;
        newName=readWord();
        if(newName==null)
        {
            reportError(new ErrorCodeException(MESSAGES[37] , currentLine()));
            return ParseResult.FAILED;
        }
        this.sourceName=newName;
        return ParseResult.SUCCESS;
    }

    /**
     * Rules are applied only when the state reports the parse valid; otherwise an error is logged
     * and the result is FAILED.
     */
    private ParseResult finishParse()
    {
        if(state.isValid() == false){
            listener.error(MESSAGES[43]);
            return ParseResult.FAILED;
        }
        applyAll();
        return ParseResult.SUCCESS;
    }

    @NotNull
    public static String convertString(@Nullable final String key) {
        return (String) helper.get(key);
    }

    /**
     * Stores the pair in the shared helper map and logs it. A null key or value stores nothing and
     * returns false, and every entry is lost at the next enterScope of any parser.
     */
    public static boolean logDebug(@Nullable final String key, @Nullable final String value) {
        if (key != null && value != null) {
            Log.LOGGER.debug(MESSAGES[53] + key + MESSAGES[48] + value);
            helper.put(key, value);
            return true;
        }
        return false;
    }

    /**
     * Returns false without applying anything while Filter2 is disabled. Otherwise every node that
     * visitMatching selects under the parent scope is cast to ProfileRule and applied through
     * Filter2.apply.
     */
    public boolean applyAll() {
        final Filter2 filter = Filter2.getInstance();
        if(filter.isEnabled() == false) {
            return false;
        }
        final Consumer<RuleNode> applier = k -> Filter2.apply((ProfileRule) k);

        if (filter.getVerbosity() > 1)
            listener.debug(MESSAGES[2]);

        return getParentScope().visitMatching(applier , null);
    }
}
