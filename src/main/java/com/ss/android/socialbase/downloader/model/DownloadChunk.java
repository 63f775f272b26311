/*
 * Models one byte range of a download and, for a root range, the list of sub-ranges it was split
 * into. A range counts as root while its status is -1. split divides a root's remaining bytes into
 * children whose parent link points back to it and whose status becomes the root's group id. Once
 * a root has children, its progress, completion and remaining-byte figures come from those
 * children in list order. Ranges are loaded from Cursor rows, saved through ContentValues or a
 * bound SQLiteStatement, and passed around as Parcels.
 */
package com.ss.android.socialbase.downloader.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.scheduler.ProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadChunk implements Parcelable {
    public static final Parcelable.Creator<DownloadChunk> CREATOR = new Parcelable.Creator<DownloadChunk>() {
        @Override // android.os.Parcelable.Creator
        public final DownloadChunk[] newArray(int size) {
            return new DownloadChunk[size];
        }

        @Override // android.os.Parcelable.Creator
        public final DownloadChunk createFromParcel(Parcel parcel) {
            return new DownloadChunk(parcel);
        }
    };
    private static short[] encodedStrings = {5982, 5992, 5989, 1832, 1827, 1854, 1829, 1824, 1794, 1829, 1839, 1838, 1843, 7502, 7497, 7516, 7503, 7497, 7538, 7515, 7515, 7502, 7512, 7497, 5811, 5797, 5794, 5791, 5814, 5814, 5795, 5813, 5796, 3356, 3351, 3357, 3382, 3359, 3359, 3338, 3356, 3341, 7045, 7042, 7070, 7065, 7086, 7045, 7064, 7043, 7046, 7076, 7043, 7049, 7048, 7061, 7894, 7901, 7872, 7899, 7902, 7926, 7898, 7899, 7873, 7888, 7899, 7873, 7929, 7888, 7899, 3825, 3783, 3786, 8711, 8716, 8721, 8714, 8719, 8749, 8714, 8704, 8705, 8732, 9306, 9309, 9288, 9307, 9309, 9318, 9295, 9295, 9306, 9292, 9309, 2615, 2593, 2598, 2587, 2610, 2610, 2599, 2609, 2592, 5039, 5028, 5038, 4997, 5036, 5036, 5049, 5039, 5054, 7878, 7885, 7888, 7883, 7886, 7910, 7882, 7883, 7889, 7872, 7883, 7889, 7913, 7872, 7883, 8065, 8070, 8090, 8093, 8106, 8065, 8092, 8071, 8066, 8096, 8071, 8077, 8076, 8081, 9473, 9494, 9479, 9490, 9498, 9501, 9535, 9494, 9501, 9545, 7699, 7767, 7770, 7749, 7770, 7767, 7766, 7792, 7771, 7750, 7773, 7768, 7797, 7772, 7745, 7777, 7766, 7750, 7744, 7766, 7699, 7760, 7771, 7750, 7773, 7768, 7776, 7770, 7753, 7766, 7689, 8366, 8429, 8443, 8444, 8444, 8427, 8416, 8442, 8366, 8422, 8417, 8445, 8442, 8366, 8426, 8417, 8441, 8416, 8418, 8417, 8431, 8426, 8397, 8422, 8443, 8416, 8421, 8366, 8423, 8416, 8426, 8427, 8438, 8372, 1883, 1878, 1865, 1878, 1883, 1882, 1823, 1868, 1866, 1885, 1823, 1884, 1879, 1866, 1873, 1876, 1823, 1797, 1823, 4119, 4164, 4163, 4182, 4165, 4163, 4216, 4177, 4177, 4164, 4178, 4163, 4109, 6299, 6360, 6350, 6345, 6388, 6365, 6365, 6344, 6366, 6351, 6273, 8276, 8209, 8218, 8208, 8251, 8210, 8210, 8199, 8209, 8192, 8270, 2851, 2912, 2924, 2925, 2935, 2918, 2925, 2935, 2895, 2918, 2925, 2873, 1217, 1238, 1222, 1216, 1238, 1264, 1243, 1222, 1245, 1240, 1264, 1244, 1245, 1223, 1238, 1245, 1223, 1279, 1238, 1245, 1161, 8118, 8093, 8069, 8092, 8094, 8093, 8083, 8086, 8113, 8090, 8071, 8092, 8089, 2781, 2769, 2768, 2762, 2779, 2768, 2762, 2802, 2779, 2768, 2777, 2762, 2774, 2692, 2682, 2617, 2607, 2600, 2581, 2620, 2620, 2601, 2623, 2606, 2656, 2151, 2088, 2091, 2083, 2056, 2081, 2081, 2100, 2082, 2099, 2173, 5717, 5639, 5648, 5633, 5652, 5660, 5659, 5689, 5648, 5659, 5711, 5827};
    private static String tag = decryptString(364, 365, 5793);
    /**
     * Absolute position reached so far. The Cursor constructor leaves it null when given a null
     * cursor, and getCurrentOffset then reports 0.
     */
    private AtomicLong currentOffset;
    /**
     * split gives children the group ids -1, -2 and so on, except the first child, which takes
     * over the parent's own group id. A chunk's group id becomes the status of every chunk that
     * names it as parent.
     */
    private int groupId;
    private List<DownloadChunk> subChunks;
    private int index = 0;
    private long startOffset = 0;
    private long endOffset = 0;
    /**
     * -1, or null, which getStatus also reads as -1, marks a root chunk. setParent overwrites it
     * with the parent's group id, so a child is root only if that id is -1.
     */
    private AtomicInteger status = null;
    private long length = 0;
    /**
     * Offset that progress is measured from in calculateRemaining and, for a root, in isCompleted.
     * setProgressListener resets it to the current progress, and split sets each child's baseline
     * to that child's starting progress.
     */
    private long baseline = 0;
    private ProgressListener progressListener = null;
    private DownloadChunk parent = null;
    /**
     * Null for Parcel-built chunks, which isFinished reads as false.
     */
    private AtomicBoolean finished = null;
    private boolean marked = false;
    /**
     * Running 1-based parameter position, used only inside bindTo and reset on each call.
     */
    private int bindIndex = 0;

    /**
     * For a root with children, returns the current offset of the first incomplete non-null child
     * in list order, or the largest child offset once all children are complete; otherwise returns
     * its own current offset. Example: children at offset 250 (complete) and 400 (incomplete) give
     * 400.
     */
    public final long computeProgress() {
        if (isRoot() && hasSubChunks()) {
            long max = 0;
            for (int i = 0; i < this.subChunks.size(); i++) {
                DownloadChunk downloadChunk = this.subChunks.get(i);
                if (downloadChunk != null) {
                    if (!downloadChunk.isCompleted()) {
                        return downloadChunk.getCurrentOffset();
                    }
                    if (max < downloadChunk.getCurrentOffset()) {
                        max = downloadChunk.getCurrentOffset();
                    }
                }
            }
            return max;
        }
        return getCurrentOffset();
    }

    public final boolean isRoot() {
        return getStatus() == -1;
    }

    /**
     * True when every non-null sibling listed before this chunk in its parent's list is complete.
     * A chunk with no parent counts as done. It counts as not done when its parent has no children
     * or when it is missing from the parent's list.
     */
    public final boolean isPrefixDone() {
        if (this.parent == null) {
            return true;
        }
        if (!this.parent.hasSubChunks()) {
            return false;
        }
        for (int i = 0; i < this.parent.subChunks.size(); i++) {
            DownloadChunk downloadChunk = this.parent.subChunks.get(i);
            if (downloadChunk != null) {
                // indexOf relies on equals, which this class does not override, so it finds this
                // exact instance. Entries before it must be complete, and reaching it ends the
                // scan.
                int indexOf = this.parent.subChunks.indexOf(this);
                if (indexOf > i) {
                    if (!downloadChunk.isCompleted()) {
                        return false;
                    }
                } else if (indexOf == i) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Also copies the parent's group id into this chunk's status, which is what makes a split
     * child non-root. A null parent leaves the status unchanged.
     */
    public final void setParent(DownloadChunk parent) {
        this.parent = parent;
        DownloadChunk downloadChunk = this.parent;
        if (downloadChunk != null) {
            setStatus(downloadChunk.groupId);
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.index);
        parcel.writeLong(this.startOffset);
        AtomicLong atomicLong = this.currentOffset;
        parcel.writeLong(atomicLong != null ? atomicLong.get() : 0L);
        parcel.writeLong(this.endOffset);
        parcel.writeLong(this.length);
        parcel.writeInt(this.groupId);
        AtomicInteger atomicInteger = this.status;
        parcel.writeInt(atomicInteger != null ? atomicInteger.get() : -1);
    }

    private void setStatus(int value) {
        if (this.status == null) {
            this.status = new AtomicInteger(value);
        } else {
            this.status.set(value);
        }
    }

    /**
     * Only a root without children can be split; any other chunk gets null. count divides the
     * remaining bytes, so it must not be zero. Example: range 0..999, length 1000, progress 0,
     * baseline 0, count 4 gives remaining 1000 and size 250, so the children cover 0-249, 250-499,
     * 500-749 and 750-999.
     */
    public final List<DownloadChunk> split(int count, long totalLength) {
        if (isRoot() && !hasSubChunks()) {
            List<DownloadChunk> arrayList = new ArrayList<>();
            long currentOffset = getCurrentOffset();
            long calculateRemaining = calculateRemaining(true);
            // Integer division. The remainder is left to the last child, whose length is measured
            // up to endOffset.
            long chunkSize = calculateRemaining / count;
            String str = tag;
            Logger.debug(str, new StringBuilder(decryptString(142, 152, 9587)).append(calculateRemaining).append(decryptString(152, 183, 7731)).append(chunkSize).append(decryptString(183, 217, 8334)).append(this.groupId).toString());
            for (int chunkIndex = 0; chunkIndex < count; chunkIndex++) {
                long chunkStart;
                long chunkEnd;
                long chunkLength;
                // The first child keeps the parent's start while its progress is the parent's
                // current offset, so bytes already downloaded stay inside it. Its end is keyed off
                // that progress, not off startOffset.
                if (chunkIndex == 0) {
                    chunkStart = this.startOffset;
                    chunkEnd = currentOffset + chunkSize - 1;
                    chunkLength = chunkSize;
                } else {
                    int lastIndex = count - 1;
                    if (chunkIndex == lastIndex) {
                        chunkEnd = this.endOffset;
                        // When endOffset is past currentOffset, the last child runs from its start
                        // through endOffset inclusive. Otherwise, for example when endOffset is 0,
                        // it takes what is left after lastIndex full chunks. Example: remaining
                        // 1003, count 4, size 250 gives 1003 - 750 = 253.
                        chunkLength = chunkEnd > currentOffset ? (chunkEnd - currentOffset) + 1 : calculateRemaining - (lastIndex * chunkSize);
                        chunkStart = currentOffset;
                    } else {
                        chunkStart = currentOffset;
                        chunkEnd = currentOffset + chunkSize - 1;
                        chunkLength = chunkSize;
                    }
                }
                // Each child's current offset and baseline are set to its starting progress (the
                // parent's current offset for the first child), so its own remaining count begins
                // at its full length. parent(this) sets each child's status to this chunk's group
                // id.
                DownloadChunk downloadChunk = new Builder(this.index).groupId((-chunkIndex) - 1).startOffset(chunkStart).currentOffset(currentOffset).baseline(currentOffset).endOffset(chunkEnd).length(chunkLength).parent(this).build();
                Logger.debug(tag, new StringBuilder(decryptString(217, 236, 1855)).append(chunkIndex).append(decryptString(236, 249, 4151)).append(chunkStart).append(decryptString(249, 260, 6331)).append(currentOffset).append(decryptString(260, 271, 8308)).append(chunkEnd).append(decryptString(271, 283, 2819)).append(chunkLength).toString());
                arrayList.add(downloadChunk);
                currentOffset += chunkSize;
            }
            long tailLength = 0;
            // Sums the lengths of every child except the first, because the loop stops before
            // index 0.
            for (int size = arrayList.size() - 1; size > 0; size--) {
                DownloadChunk downloadChunk2 = arrayList.get(size);
                if (downloadChunk2 != null) {
                    tailLength += downloadChunk2.length;
                }
            }
            Logger.debug(tag, decryptString(283, 304, 1203) + String.valueOf(tailLength));
            DownloadChunk downloadChunk3 = arrayList.get(0);
            if (downloadChunk3 != null) {
                // The first child's length is recomputed as the whole range minus the other
                // children, using totalLength when endOffset is 0, so the first child also absorbs
                // the already downloaded prefix. Example: range 0..999, progress 100, baseline 0,
                // count 2 gives remaining 900 and size 450; the second child covers 550..999 with
                // length 450, and the first gets 1000 - 450 = 550.
                downloadChunk3.length = (this.endOffset == 0 ? totalLength - this.startOffset : (this.endOffset - this.startOffset) + 1) - tailLength;
                downloadChunk3.groupId = this.groupId;
                if (this.progressListener != null) {
                    // The listener receives the first child's end and the parent's length minus
                    // the other children's total.
                    this.progressListener.onProgress(downloadChunk3.endOffset, this.length - tailLength);
                }
            }
            // Storing the list makes this chunk impossible to split again and switches
            // computeProgress to its children.
            this.subChunks = arrayList;
            return arrayList;
        }
        return null;
    }

    /**
     * A null cursor leaves every field at its default, including null offset, status and finished
     * holders. The index, group id, start and end columns are read without a presence check.
     * Current offset, status and length fall back to 0, -1 (root) and 0 when their column is
     * absent.
     */
    public DownloadChunk(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        this.index = cursor.getInt(cursor.getColumnIndex(decryptString(0, 3, 5889)));
        this.groupId = cursor.getInt(cursor.getColumnIndex(decryptString(3, 13, 1867)));
        this.startOffset = cursor.getLong(cursor.getColumnIndex(decryptString(13, 24, 7485)));
        int columnIndex = cursor.getColumnIndex(decryptString(24, 33, 5840));
        if (columnIndex != -1) {
            this.currentOffset = new AtomicLong(cursor.getLong(columnIndex));
        } else {
            this.currentOffset = new AtomicLong(0L);
        }
        this.endOffset = cursor.getLong(cursor.getColumnIndex(decryptString(33, 42, 3449)));
        int columnIndex2 = cursor.getColumnIndex(decryptString(42, 56, 7149));
        if (columnIndex2 != -1) {
            this.status = new AtomicInteger(cursor.getInt(columnIndex2));
        } else {
            this.status = new AtomicInteger(-1);
        }
        int columnIndex3 = cursor.getColumnIndex(decryptString(56, 71, 7861));
        if (columnIndex3 != -1) {
            this.length = cursor.getLong(columnIndex3);
        }
        this.finished = new AtomicBoolean(false);
    }

    /**
     * Reads fields in writeToParcel's order; baseline stays 0 and finished stays null.
     */
    protected DownloadChunk(Parcel parcel) {
        this.index = parcel.readInt();
        this.startOffset = parcel.readLong();
        this.currentOffset = new AtomicLong(parcel.readLong());
        this.endOffset = parcel.readLong();
        this.length = parcel.readLong();
        this.groupId = parcel.readInt();
        this.status = new AtomicInteger(parcel.readInt());
    }

    public final int getIndex() {
        return this.index;
    }

    public final long getStartOffset() {
        return this.startOffset;
    }

    public final long getCurrentOffset() {
        if (this.currentOffset != null) {
            return this.currentOffset.get();
        }
        return 0L;
    }

    public final long getEndOffset() {
        return this.endOffset;
    }

    /**
     * Remaining bytes are the length minus the progress made since the baseline, clamped at 0.
     * When useBaseline is false and nothing has moved since the baseline, progress is counted from
     * startOffset instead. Example: start 0, baseline 300, progress 300, length 1000 gives 1000
     * with the baseline and 700 without it.
     */
    public final long calculateRemaining(boolean useBaseline) {
        long computeProgress = computeProgress();
        long remaining = this.length - (computeProgress - this.baseline);
        if (!useBaseline && computeProgress == this.baseline) {
            remaining = this.length - (computeProgress - this.startOffset);
        }
        Logger.debug(decryptString(304, 317, 8178), new StringBuilder(decryptString(317, 331, 2750)).append(this.length).append(decryptString(331, 342, 2650)).append(computeProgress()).append(decryptString(342, 353, 2119)).append(this.baseline).append(decryptString(353, 364, 5749)).append(remaining).toString());
        return remaining >= 0 ? remaining : 0L;
    }

    public final void setCurrentOffset(long offset) {
        if (this.currentOffset != null) {
            this.currentOffset.set(offset);
        } else {
            this.currentOffset = new AtomicLong(offset);
        }
    }

    /**
     * A root looks at its own children, any other chunk at its parent's children. Returns null
     * when that chunk is null or has no children.
     */
    public final DownloadChunk getFirstSibling() {
        DownloadChunk downloadChunk = isRoot() ? this : this.parent;
        if (downloadChunk == null || !downloadChunk.hasSubChunks()) {
            return null;
        }
        return downloadChunk.subChunks.get(0);
    }

    /**
     * Returns the progress of the first non-null sibling after this chunk in the parent's list.
     * Returns -1 when there is no parent or list, no later sibling, or this chunk is not in the
     * list.
     */
    public final long getNextStart() {
        boolean found = false;
        DownloadChunk downloadChunk = this.parent;
        if (downloadChunk != null) {
            List<DownloadChunk> list = downloadChunk.subChunks;
            if (list != null) {
                int indexOf = list.indexOf(this);
                for (int i = 0; i < this.parent.subChunks.size(); i++) {
                    DownloadChunk downloadChunk2 = this.parent.subChunks.get(i);
                    if (downloadChunk2 != null) {
                        if (found) {
                            return downloadChunk2.computeProgress();
                        }
                        if (indexOf == i) {
                            found = true;
                        }
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * With children, sums each child's progress minus its start; otherwise returns its own
     * progress minus its start. Example: children starting at 0 and 500 with progress 200 and 650
     * give 200 + 150 = 350.
     */
    public final long getDownloadedBytes() {
        long computeProgress = computeProgress() - this.startOffset;
        if (hasSubChunks()) {
            computeProgress = 0;
            for (int i = 0; i < this.subChunks.size(); i++) {
                DownloadChunk downloadChunk = this.subChunks.get(i);
                if (downloadChunk != null) {
                    computeProgress += downloadChunk.computeProgress() - downloadChunk.startOffset;
                }
            }
        }
        return computeProgress;
    }

    /**
     * Status starts at -1 (root) and is replaced by setParent when a parent is given.
     */
    private DownloadChunk(Builder builder) {
        if (builder == null) {
            return;
        }
        this.index = builder.index;
        this.startOffset = builder.startOffset;
        this.currentOffset = new AtomicLong(builder.currentOffset);
        this.endOffset = builder.endOffset;
        this.length = builder.length;
        this.groupId = builder.groupId;
        this.baseline = builder.baseline;
        this.status = new AtomicInteger(-1);
        setParent(builder.parent);
        this.finished = new AtomicBoolean(false);
    }

    public final boolean isFinished() {
        if (this.finished == null) {
            return false;
        }
        return this.finished.get();
    }

    /**
     * Also drops the progress listener.
     */
    public final void setFinished(boolean finished) {
        if (this.finished == null) {
            this.finished = new AtomicBoolean(finished);
        } else {
            this.finished.set(finished);
        }
        this.progressListener = null;
    }

    /**
     * For a root whose baseline is past its start, progress counts from the baseline; otherwise it
     * counts from the start. The chunk is complete once that difference reaches its length.
     * Example: start 0, baseline 300, length 700, progress 1000 gives 700 >= 700, so it is
     * complete.
     */
    public final boolean isCompleted() {
        long start = this.startOffset;
        if (isRoot() && this.baseline > this.startOffset) {
            start = this.baseline;
        }
        return computeProgress() - start >= this.length;
    }

    /**
     * Stores computeProgress rather than the raw offset, so a root with children records its
     * children's progress.
     */
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(decryptString(71, 74, 3758), Integer.valueOf(this.index));
        contentValues.put(decryptString(74, 84, 8804), Integer.valueOf(this.groupId));
        contentValues.put(decryptString(84, 95, 9257), Long.valueOf(this.startOffset));
        contentValues.put(decryptString(95, 104, 2644), Long.valueOf(computeProgress()));
        contentValues.put(decryptString(104, 113, 5066), Long.valueOf(this.endOffset));
        contentValues.put(decryptString(113, 128, 7845), Long.valueOf(this.length));
        contentValues.put(decryptString(128, 142, 8169), Integer.valueOf(getStatus()));
        return contentValues;
    }

    /**
     * Binds index, group id, start, progress, end, length and status to parameters 1 through 7 in
     * that order, so the statement's placeholders must follow the same order. A null statement is
     * ignored.
     */
    public final void bindTo(SQLiteStatement statement) {
        if (statement == null) {
            return;
        }
        this.bindIndex = 0;
        statement.clearBindings();
        this.bindIndex++;
        statement.bindLong(this.bindIndex, this.index);
        this.bindIndex++;
        statement.bindLong(this.bindIndex, this.groupId);
        this.bindIndex++;
        statement.bindLong(this.bindIndex, this.startOffset);
        this.bindIndex++;
        statement.bindLong(this.bindIndex, computeProgress());
        this.bindIndex++;
        statement.bindLong(this.bindIndex, this.endOffset);
        this.bindIndex++;
        statement.bindLong(this.bindIndex, this.length);
        this.bindIndex++;
        statement.bindLong(this.bindIndex, getStatus());
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setMarked(boolean marked) {
        this.marked = marked;
    }

    public final List<DownloadChunk> getSubChunks() {
        return this.subChunks;
    }

    public final void setSubChunks(List<DownloadChunk> list) {
        this.subChunks = list;
    }

    /**
     * Resets the baseline to the current progress, so calculateRemaining and isCompleted measure
     * from this point on.
     */
    public final void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        this.baseline = computeProgress();
    }

    public final void setLength(long length) {
        this.length = length;
    }

    public final long getLength() {
        return this.length;
    }

    /**
     * An empty list counts as no children, so a root holding one can still be split.
     */
    public final boolean hasSubChunks() {
        return this.subChunks != null && this.subChunks.size() > 0;
    }

    public final int getGroupId() {
        return this.groupId;
    }

    public final void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * A null status reads as -1, that is, root.
     */
    public final int getStatus() {
        if (this.status == null) {
            return -1;
        }
        return this.status.get();
    }

    // Decodes the XOR-encoded slice [start, end) of the string table.
    private static String decryptString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (key ^ encodedStrings[start + k]);
        }
        return new String(chars);
    }

    /**
     * Entry point used by Builder.build; the byte argument is ignored.
     */
    DownloadChunk(Builder builder, byte b) {
        this(builder);
    }

    /**
     * Unset values default to 0 and a null parent, which gives a root chunk.
     */
    public static final class Builder {
        private long baseline;
        private long currentOffset;
        private long endOffset;
        private long length;
        private int index = 0;
        private long startOffset = 0;
        private int groupId = 0;
        private DownloadChunk parent = null;

        public Builder(int index) {
            this.index = index;
        }

        public final Builder startOffset(long value) {
            this.startOffset = value;
            return this;
        }

        public final Builder currentOffset(long value) {
            this.currentOffset = value;
            return this;
        }

        public final Builder endOffset(long value) {
            this.endOffset = value;
            return this;
        }

        public final Builder length(long value) {
            this.length = value;
            return this;
        }

        public final Builder baseline(long value) {
            this.baseline = value;
            return this;
        }

        public final Builder parent(DownloadChunk downloadChunk) {
            this.parent = downloadChunk;
            return this;
        }

        public final DownloadChunk build() {
            return new DownloadChunk(this, (byte) 0);
        }

        public final Builder groupId(int value) {
            this.groupId = value;
            return this;
        }
    }
}
