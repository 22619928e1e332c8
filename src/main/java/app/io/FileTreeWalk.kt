/*
 * Walks a file tree lazily: the iterator keeps a stack of entries, asks the top one for its next
 * file, pushes an entry for a subdirectory it should descend into and pops an entry that returns
 * null. The two directory entry kinds differ only in whether they return their directory before or
 * after its children, and they call onEnter, onLeave and onFail as they enter, finish or fail to
 * list it.
 */
package app.io

import java.io.File
import java.io.IOException
import java.util.ArrayDeque

/**
 * A [Sequence] over the file tree rooted at [start], walked depth-first.
 *
 * With [FileWalkDirection.TOP_DOWN] a directory is yielded before its contents,
 * with [FileWalkDirection.BOTTOM_UP] after them.
 */
class FileTreeWalk
/**
 * maxDepth counts stack entries with the start directory at 1, so maxDepth 1 returns the start and
 * its direct children without descending.
 */
private constructor(
        private val start: File,
        private val direction: FileWalkDirection = FileWalkDirection.TOP_DOWN,
        private val onEnter: ((File) -> Boolean)?,
        private val onLeave: ((File) -> Unit)?,
        private val onFail: ((File, IOException) -> Unit)?,
        private val maxDepth: Int = Int.MAX_VALUE
) : Sequence<File> {

    /**
     * Creates a walker over the file tree rooted at [start] in the given [direction].
     */
    internal constructor(start: File, direction: FileWalkDirection) :
            this(start, direction,
                 null, null, null,
                 Int.MAX_VALUE)

    // Each call starts a fresh walk that lists directories again, so the sequence can be iterated
    // more than once.
    override fun iterator(): Iterator<File> = FileTreeWalkIterator()

    // nextFile returns null once this level is exhausted or skipped, which makes gotoNext pop it.
    private abstract class WalkEntry internal constructor(public val root: File) {
        public abstract fun nextFile(): File?
    }

    private abstract class DirectoryEntry(rootDir: File) : WalkEntry(rootDir)

    private inner class FileTreeWalkIterator : AbstractIterator<File>() {

        /**
         * Stack of the entries whose files have not all been visited yet.
         */
        private val state = ArrayDeque<WalkEntry>()

        /**
         * A path that is neither a file nor a directory, such as a missing one, ends the walk at
         * once with no files and no onFail call.
         */
        init {
            if (this@FileTreeWalk.start.isFile) {
                state.push(SingleFileEntry(this@FileTreeWalk.start))
            } else if (this@FileTreeWalk.start.isDirectory) {
                state.push(directoryState(this@FileTreeWalk.start))
            } else {

                /* fail silently */
                done()
            }
        }

        private fun directoryState(rootDir: File) =
                when (this@FileTreeWalk.direction) {
                    FileWalkDirection.TOP_DOWN -> TopDownDirectoryEntry(rootDir)
                    FileWalkDirection.BOTTOM_UP -> BottomUpDirectoryEntry(rootDir)
                }

        /**
         * Returns the next file to yield, descending into directories below [maxDepth],
         * or null when the walk is finished.
         */
        private fun gotoNext(): File? {
            // A file equal to the top entry's root is that directory returning itself, so it is
            // yielded; a subdirectory below maxDepth is pushed instead and later yielded by its
            // own entry. Top-down over /a holding the dir /a/b: /a is yielded, then /a/b is pushed
            // and its entry yields /a/b.
            while (true) {
                (state.peek() ?: return null)
                        .nextFile()
                        ?.let { file ->
                            if (file == state.peek()!!.root ||
                                    !file.isDirectory ||
                                    state.size >= this@FileTreeWalk.maxDepth) {
                                return file
                            } else {
                                state.push(directoryState(file))
                            }
                        } ?: run {
                    state.pop()
                }
            }
        }

        /**
         * done() tells AbstractIterator the walk is over, so computeNext is not called again.
         */
        override fun computeNext() {
            val next = gotoNext()
            if (next != null)
                setNext(next)
            else
                done()
        }

        /**
         * Returns its directory first, then its children in listFiles order; listing waits for the
         * second call, so a directory rejected by onEnter is never listed.
         */
        private inner class TopDownDirectoryEntry(rootDir: File) : DirectoryEntry(rootDir) {

            private var rootVisited = false

            private var files: Array<File>? = null

            private var filesIndex = 0

            override fun nextFile(): File? {
                return if (!rootVisited) {
                    // onEnter returning false skips the directory and everything under it, and
                    // onLeave is not called for it.
                    if (onEnter != null &&
                            !onEnter.invoke(this.root)) {
                        null
                    } else {
                        rootVisited = true
                        root
                    }
                } else {

                    val files = this.files
                    if (files == null) {
                        this.files = this.root.listFiles()
                        if (this.files == null) {
                            // listFiles gives null on an I/O error; that is reported through
                            // onFail and then treated as an empty directory, so onLeave still
                            // runs.
                            onFail?.invoke(this.root,
                                           AccessDeniedException(this.root,
                                                                 null,
                                                                 "Cannot list"+
                                                                 " files in a"+
                                                                 " directory"))
                        }
                        val listed = this.files
                        if (listed != null && listed.isNotEmpty())
                            listed[filesIndex++]
                        else {
                            onLeave?.invoke(this@TopDownDirectoryEntry.root)
                            null
                        }
                    }
                    else {
                        if (filesIndex < files.size)
                            files[filesIndex++]
                        else {
                            onLeave?.invoke(this@TopDownDirectoryEntry.root)
                            null
                        }
                    }
                }
            }
        }

        /**
         * Returns its children first and its directory last; onEnter and the listing both run on
         * the first call.
         */
        private inner class BottomUpDirectoryEntry(rootDir: File) : DirectoryEntry(rootDir) {

            private var rootVisited = false

            private var files: Array<File>? = null

            private var filesIndex = 0

            /**
             * Set after a failed listing, so later calls don't repeat onEnter, listFiles and the
             * onFail report while files stays null.
             */
            private var failed = false

            override fun nextFile(): File? {
                if (!failed) {

                    if (files == null) {
                        if (onEnter != null &&
                                !onEnter.invoke(this@BottomUpDirectoryEntry.root))
                            return null
                        else {
                            files = this@BottomUpDirectoryEntry.root.listFiles()
                            if (this@BottomUpDirectoryEntry.files == null) {
                                onFail?.invoke(
                                        this@BottomUpDirectoryEntry.root,
                                        AccessDeniedException(
                                                this@BottomUpDirectoryEntry.root,
                                                null,
                                                "Cannot list files in a directory"
                                        )
                                )
                                failed = true
                            }
                        }
                    }
                }
                val files2 = files
                if (files2 != null && filesIndex < files2.size) {
                    return files2[filesIndex++]
                }
                // The directory itself is yielded after its contents
                if (!rootVisited) {
                    rootVisited = true
                    return root
                }
                // Only reached after the directory itself was returned, so onLeave runs once and
                // null lets gotoNext pop this entry.
                onLeave?.invoke(root)

                return null
            }
        }

        /**
         * Created only when start is a regular file; it yields that file once and then null, which
         * ends the walk.
         */
        private inner class SingleFileEntry(rootFile: File) : WalkEntry(rootFile) {

            private var visited = false

            public override fun nextFile(): File? {
                if (visited) {
                    return (null)
                } else {

                    visited = true
                    return (root)
                }
            }
        }
    }
}
