/*
 * Checks free space on the data partition; when it is short, shows an error dialog with the given
 * string resource and returns false. One overload compares against a fixed megabyte threshold, and
 * the other requires free space of 1.5 times a byte count.
 */
package jp.co.dalratix.emi.rec_n_share.business

import android.app.AlertDialog
import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.util.Log
import jp.co.dalratix.emi.rec_n_share.R

object GetFreeSpaceStrage {
    private val LogTag = this::class.java.simpleName
    private const val WARNING_MEMORY_REMAINING_MAGNIFICATION = 1.5 // 必要量の何倍ならばいいか
    private var WARNING_MEMORY_REMAINING_AMOUNT = 500 // 足りなければダイアログを出す閾値(MB)
    private const val MEGA_BYTE = 1024L * 1024L

    fun AvailableStorageMB(): Long {
        val pathFreeSpace = Environment.getDataDirectory()
        val pathFreeSpacePath = pathFreeSpace.absolutePath
        val statFs = StatFs(pathFreeSpacePath)
        val availableBlocks = statFs.availableBlocksLong
        val blockSize = statFs.blockSizeLong
        // Integer division truncates to whole megabytes; for example, 1000 blocks of 4096 bytes is
        // 4,096,000 bytes, which gives 3.
        val memoryMByte = availableBlocks * blockSize / MEGA_BYTE
        Log.d("memoryMByte", "Free:${memoryMByte}")
        return memoryMByte
    }

    fun isStorageAvailable(context: Context, message: Int): Boolean {
        val availableMB = AvailableStorageMB()
        if (availableMB < WARNING_MEMORY_REMAINING_AMOUNT) {
            Log.d(LogTag, "StrageMemory : ${availableMB}MB")
            WarningDialog(context, message)
            return false
        }
        return true
    }

    fun isStorageAvailable(context: Context, message: Int, requiredSize: Long): Boolean {
        val availableMB = AvailableStorageMB()
        // requiredSize is in bytes, so with 200 MB required at least 300 MB must be free, and
        // availableMB has already been truncated.
        if (availableMB * MEGA_BYTE < requiredSize * WARNING_MEMORY_REMAINING_MAGNIFICATION) {
            Log.d(LogTag, "StrageMemory : ${availableMB}MB")
            WarningDialog(context, message)
            return false
        }
        return true
    }

    /**
     * Both OK and cancel only close the dialog, because the caller has already received false.
     */
    private fun WarningDialog(context: Context, message: Int) {
        val ad = AlertDialog.Builder(context)
        ad.setTitle(context.resources.getString(R.string.ErrorTitle))
        ad.setMessage(context.resources.getString(message))
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .setOnCancelListener { }
            .show()
    }
}
