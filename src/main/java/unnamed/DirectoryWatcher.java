package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.util.ArrayList;
import java.util.List;

/**
 * A DirectoryWatcher instance can be registered to a directory. It watches file addition, deletion and modification.
 *
 */
public class DirectoryWatcher extends FileWatcher {
    
    @Nullable
    private FileShareHandler checker;
    
    @NotNull
    private final ValidationMode policy;

    private static final String[] STRINGS;

    static {
        // Decodes the string table of this class from its two encoded parts.
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = '\n';
        int key = 7;
        boolean secondPart = false;
        int pos = -1;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = '\'';
            pos = -1;
            key = 54;
            secondPart = true;
        }
        STRINGS = decoded;
    }
  
    @Override
    protected String getThreadName() {
        return STRINGS[4];
    }
    
  
    /**
     * Create a new directory watcher whose validation mode is read from the application context.
     * 
     * @param listener
     * @throws IOException
     * @pre listener != null
     */
    public DirectoryWatcher(@NotNull AppContext3 listener) throws IOException {
        super(listener);
        Environment env = (Environment) AppContext.getInstance().lookup((Object) STRINGS[3]);
        Object obj = env == null ? null : env.getValue();
        
        if (obj != null) {
            final ValidationMode mode = ValidationMode.valueOf(obj.toString());
            switch (mode) {
            case DEFAULT: 
                policy = ValidationMode.DEFAULT;
              
                break;
            case VALIDATION:
                policy = ValidationMode.VALIDATION;
                checker = new FileShareHandler(this,AppContext.getInstance(), 
                        env,
                        this.listener);
                break;
            case MANDATORYVALIDATION:
                policy = ValidationMode.MANDATORYVALIDATION;
                
                checker = new FileShareHandler(this, AppContext.getInstance(),
                        env,
                        this.listener);
                    break;
            
            default:
                policy = mode;
                if (Log.LOGGER != null) {
                    Log.LOGGER.error(STRINGS[9] + mode);
                }
                break;
            }
        } else {
            policy = ValidationMode.DEFAULT;
        }
    }

 
 
 
    
    @Override
    protected NodeResult onEvent(@NotNull File file, WatchEvent.Kind<Path> kind) {
        if (!acceptFile(file)) {
            return NodeResult.SKIP;
        }
        
        SubscriptionTable table = listener.getTable();
        if (!file.canRead() && file.exists()) {
            Log.LOGGER.error(STRINGS[13], file);
            return NodeResult.FAIL;
        }
        FileItem currentEntry = table.find(file.toPath(), null);
        if (currentEntry != null) {
           processItem(currentEntry, false);
        } else {
            Log.LOGGER.debug(STRINGS[11], file);
        }
        return NodeResult.SUCCESS;
    }
    
    private Category2 resolveFile(File file) {
        Category2 type = null;
   
        return type;
    }
    
    @Override
    protected void processEvents( WatchKey signaledKey, @Nullable Path fullPath) {
        List<Path> multiKindHandler = new ArrayList<>();
        for (WatchEvent<?> event : signaledKey.pollEvents()) {
            Object pathObj = event.context();
            if (pathObj instanceof Path) {
                Path name = (Path) pathObj;    
                Path targetFullPath = ((Path)signaledKey.watchable()).resolve(name);
                if ((fullPath == null || targetFullPath.equals(fullPath)) && !multiKindHandler.contains(targetFullPath) ) {
                    handleEvent(event,  targetFullPath);
                    multiKindHandler.add(targetFullPath);
                }
            }
        }
        return;
      
    }
    

    /**
     * Read current status of the {@link FileItem} and send an appropriate request (create, modify, delete, validation etc. all 
     * depend of the current status in the {@link SubscriptionTable} as well as the validation mode. 
     * 
     * @param currentEntry the entry to update.
     * @param fromLocalFS the side whose status is read.
     * 
     * @return true if the update succeed.
     */
    public boolean processItem(FileItem currentEntry, boolean fromLocalFS) {
        SubscriptionTable table = listener.getTable();      
        switch(currentEntry.statusFor(fromLocalFS)) {
            case DELETED: // requires a confirmation of the delete
                boolean success = false;
                if (currentEntry.isReady() && currentEntry.getPendingState() == null) {
                    success = false;
                } else  if (checker != null) {
                     success = checker.canBeSent(currentEntry);     
                     if (checker.isLocal(currentEntry)
                         && (currentEntry.getPendingState() == PendingState.REFUSED )) {
                       success = false;
                   }
                } else {
                    success = true;
                } 
                if (success) {
                    notifyDeleted(currentEntry);
                } 
               
                return success;
            case NEW:
                // new file, then send creation notification after any necessary refusal/validation
                if (currentEntry.getPendingState() != null && policy.isValidationEnabled()) {
                    if (currentEntry.getPendingState() == PendingState.PENDING) {
                        if (checker != null && checker.canBeSent(currentEntry)) {
                                 if (checker.isValidationMode() && !checker.isLocal(currentEntry)) {
                                     // Caution: if current element to process is remote, or current process is a from source process, then
                                     // we have to be require a validation.
                                     table.registerRevision(currentEntry, currentEntry.getRevision());
                                     checker.askForValidation(currentEntry);
                                     return true;
                                 }
                                 AppContext3.getInstance().getReporter().open(new Object[] {
                                     STRINGS[7] + currentEntry.getName() + STRINGS[1] });
                          return true;
                        }
                           return false;
                        
                    } else if (currentEntry.getPendingState() == PendingState.REFUSED) {
                      if (checker != null && checker.canBeSent(currentEntry) ) {
                          checker.refuse(currentEntry);
                          return true;
                      }
                       return false; 
                    } else if (currentEntry.getPendingState() == PendingState.VALIDATED) {
                        if (checker != null && checker.canBeSent(currentEntry) ) {
                            checker.validate(currentEntry);
                            return true;
                        } else {
                           return false; 
                        }
                        
                    } else {
                        Log.LOGGER.error(STRINGS[10]+currentEntry.getPath() + STRINGS[2]);
                        return false;
                    }
                }
                if (currentEntry.getOwner() ==  AppContext.getInstance().getRoot()) {
                  return false;
                }
            
                notifyCreated(currentEntry);
                return false;
                
            case OUTDATED:
                break;
            default:
                return false;
        }
        // Remaining case: the element needs to be updated.
        if (currentEntry.getPendingState() != null && policy.isValidationEnabled()) {
            if (currentEntry.getPendingState() == PendingState.PENDING) {
                if (checker != null && checker.canBeSent(currentEntry)) {
                    if (checker.isValidationMode() && !checker.isLocal(currentEntry)) {
                        // Caution: if current element to process is remote, or current process is a from source process, then
                        // we have to be require a validation.
                        table.registerRevision(currentEntry, currentEntry.getRevision());
                        checker.askForValidation(currentEntry);
                        return true;
                    }
                    AppContext3.getInstance().getReporter().open(new Object[] {
                        STRINGS[0] + currentEntry.getName() + STRINGS[5] });
                    return true;
                }
                
            } else if (currentEntry.getPendingState() == PendingState.REFUSED) {
                if (checker != null && checker.canBeSent(currentEntry) ) {
                    if (checker.isLocal(currentEntry)) {
                     // Send refusal request
                        checker.refuse(currentEntry); 
                        return true;
                    }
                    RequestType requestType = RequestType.REFUSAL_IS_SENT;
                  ReporterFactory reporterFactory = listener.getReporter();
                    
                  EntryListener report = reporterFactory.createEntry(requestType, currentEntry);
                  report.setMessage(STRINGS[6]);
                  reporterFactory.submit(report);
                  listener.getTable().register(currentEntry, report);
                  return true;
                }
               
             } else if (currentEntry.getPendingState() == PendingState.VALIDATED) {

                 if (checker != null && checker.isLocal(currentEntry)) {
                     checker.validate(currentEntry); 
                     return true;
                }
                
             } else {
                 Log.LOGGER.error(STRINGS[12] +currentEntry.getPath() + STRINGS[8]);
             }
       } else {
           notifyModified(currentEntry);
       }
        return false;
        
    }
    
    
    /**
     * Trigger the file creation notification. It creates an {@link EntryListener} with 
     * {@link RequestType#CREATION}, submits it, registers it in the {@link SubscriptionTable} and completes it.
     * 
     * @param resource
     * @pre resource != null
     * @post resource is registered to the {@link SubscriptionTable}
     */
    public void notifyCreated(FileItem resource) {
        
        if (this.listener == null) {
            return;
        }
 
        RequestType requestType = null;
        requestType = RequestType.CREATION;
      
     
        ReporterFactory reporterFactory = this.listener.getReporter();
        
        EntryListener report = reporterFactory.createEntry(requestType,resource);
        reporterFactory.submit(report);
        this.listener.getTable().register(resource, report);
        reporterFactory.complete(report);
       
             
    }
    
    /**
     * Trigger the file modification notification. It creates an {@link EntryListener} with 
     * {@link RequestType#MODIFICATION}, submits it, registers it in the {@link SubscriptionTable} and completes it.
     * 
     * @param resource
     * @pre resource != null
     * @post resource is registered to the {@link SubscriptionTable}
     */

    public void notifyModified(FileItem resource) {
        if (this.listener == null) {
            return;
        }
 
        RequestType requestType = null;
        requestType = RequestType.MODIFICATION;
        
        ReporterFactory reporterFactory = this.listener.getReporter();
        
        
        EntryListener report = reporterFactory.createEntry(requestType,resource);
        reporterFactory.submit(report);
        this.listener.getTable().register(resource, report);
        reporterFactory.complete(report);
    
    }
    
    /**
     * Trigger the file deletion notification. It creates an {@link EntryListener} with 
     * {@link RequestType#DELETION} (or a finalization request when a validation is pending), submits it,
     * registers it in the {@link SubscriptionTable} and completes it.
     * 
     * @param resource
     * @pre resource != null
     */
    public void notifyDeleted(FileItem resource) {
        if (this.listener == null) {
            return;
        }
 
        RequestType requestType = null;
        if (checker != null && resource.getPendingState() != null) {
            if (resource.getPendingState() == PendingState.VALIDATED) {
                requestType = RequestType.FINALIZE_VALIDATION;
            } else if (resource.getPendingState() == PendingState.REFUSED) {
                requestType = RequestType.FINALIZE_REFUSAL;
            }
        } else {
            requestType = RequestType.DELETION;
        }
        if (requestType != null) {
            ReporterFactory reporterFactory = this.listener.getReporter();
            EntryListener report = reporterFactory.createEntry(requestType, resource);
            reporterFactory.submit(report);
            this.listener.getTable().register(resource, report);
            reporterFactory.complete(report);
        }
    }

    /**
     * @return the {@link RequestHandler} association to this {@link DirectoryWatcher} or null if none.
     */
    @Nullable
    public FileShareHandler getChecker() {
        return checker;
    }
    
 
    /**
     * @return true if there is a {@link RequestHandler} attached to this {@link DirectoryWatcher}.
     * 
     */
    public boolean hasChecker() {
        return checker != null;
    }

    /**
     * @return the {@link ValidationMode} associated to this {@link DirectoryWatcher}.
     */
    public ValidationMode getPolicy() {
        return this.policy;
    }

    /** The owner of the files the watcher follows: the application's root folder. */
    public EntryOwner getTarget() {
        return AppContext.getInstance().getRoot();
    }

    /** Same as {@link #getPolicy()}. */
    public ValidationMode getValidationMode() {
        return this.policy;
    }

    /** Same as {@link #getChecker()}. */
    @Nullable
    public FileShareHandler getFileShareHandler() {
        return checker;
    }
    
    public void updateStatus(FileItem element, boolean fromLocalFS) {
        FileShareHandler handler = getChecker();
        ChangeSource action = ChangeSource.NONE;
        if (fromLocalFS && handler != null) {
            action = handler.getStatus(element);
        }
        if (action == ChangeSource.NONE) {
            switch(element.statusFor(fromLocalFS)) {
                
                case ERROR:
                    action = ChangeSource.ERROR;
                    break;
                 
                case NEW:
                     action = ChangeSource.NEEDUPDATE;
                     break;
                    
                case UP_TO_DATE:
                      action = ChangeSource.OK;
                    
                    break;
                     
                case OUTDATED:
                       action = ChangeSource.NEEDUPDATE;
                    break;
                     
        
                case DELETED:
                    action = ChangeSource.ERROR;
                    break;
                 
                default:
                    action = ChangeSource.NONE;
                    break;
            }
        }

        Document2 docRef = element.getDocument(fromLocalFS);
        Archive archiveListener = docRef != null ? docRef.getArchive() : null;  
        if (!fromLocalFS && archiveListener != null) {    
          archiveListener.apply(action, element.getPendingState() == null ? Category2.Subscriptions : Category2.ValidationProcess);
          archiveListener.mark(ChangeKind.GROUP_MODIFIED_LIGHT, false);
        }  
    }
   
    
    protected  boolean acceptFile(@Nullable File fileToAnalyze) {
        return ExportUtils.FileNames.accepts(fileToAnalyze);
    }
    
}
