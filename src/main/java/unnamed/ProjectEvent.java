/*
 * Event that carries the non-null Project2 it concerns, on top of PropertyBase. A static
 * initializer builds the null-check message by transforming a character array one character at a
 * time and interning the result. Building an event can also raise the InputEvent2 threshold by
 * one, but only when Counter reports zero.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class ProjectEvent extends PropertyBase {
        @NotNull
        private final Project2 project;
        /**
         * Assigned once by the static block below and used as the requireNonNull exception
         * message.
         */
        private static final String message;

        // decodes the message text
        static {
                char[] chars = "".toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int key = 76;
                int pending;
                // With two or more characters the loop starts at the end check; with one it
                // transforms index 0 first, then finishes.
                if (charCount <= 1) {
                        pending = 0;
                } else {
                        pending = 1;
                }
                while (true) {
                        // Ends the loop when there is nothing to transform, so the array is never
                        // indexed when empty.
                        if (chars.length == 0) { message = ""; break; }
                        if (pending == 0) {
                                int keyValue = key;
                                char[] target = buffer;
                                int position = index;
                                while (true) {
                                        char[] targetCopy = target;
                                        int targetIndex = position;
                                        int keyStep = keyValue;
                                        char current = target[position];
                                        int mask;
                                        // The mask repeats every seven positions; for example,
                                        // index 8 gives 8 % 7 = 1, so mask 82, and 82 ^ 76 = 30 is
                                        // XORed into that character.
                                        switch (index % 7) {
                                                case 0:
                                                        mask = 64;
                                                        break;
                                                case 1:
                                                        mask = 82;
                                                        break;
                                                case 2:
                                                        mask = 28;
                                                        break;
                                                case 3:
                                                        mask = 17;
                                                        break;
                                                case 4:
                                                        mask = 69;
                                                        break;
                                                case 5:
                                                        mask = 64;
                                                        break;
                                                default:
                                                        mask = 118;
                                                        break;
                                        }
                                        targetCopy[targetIndex] = (char) (current ^ (keyStep ^ mask));
                                        index++;
                                        // The key is a nonzero constant, so this exits after one
                                        // character and pending = 1 sends control to the end
                                        // check.
                                        if (key != 0) {
                                                break;
                                        }
                                        keyValue = key;
                                        target = buffer;
                                        position = key;
                                }
                                pending = 1;
                                continue;
                        }
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = key;
                        limit = limitCopy;
                        // Once index reaches the array length, every character has been
                        // transformed and the buffer becomes the interned message.
                        if (limitCopy <= index) {
                                String value = new String(buffer).intern();
                                int limitCopy2 = limit;
                                message = value;
                                break;
                        }
                        pending = 0;
                }
        }

        public ProjectEvent(@NotNull Project2 project) {
                super();
                // The threshold is read before the null check, so a null project throws before any
                // threshold is written.
                int theshold = InputEvent2.getThreshold();
                this.project = Objects.requireNonNull(project, message);
                // The threshold is raised only when the counter is zero, to one above the value
                // read earlier; for example, 5 becomes 6.
                if ((Counter.getCount()) == 0) {
                        InputEvent2.setThreshold(++theshold);
                }
        }

        @NotNull
        public Project2 getProject() {
                return project;
        }

        /** The key of the project the event is about, as {@link Session2#keyOf}. */
        public String getKey() {
                return Session2.keyOf(project);
        }
}
