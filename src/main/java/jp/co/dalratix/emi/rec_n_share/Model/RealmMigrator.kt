/*
 * Upgrades the stored Realm schema one step at a time. Step 0 adds mTrackCount, derived from each
 * row's music URL, and four video size fields. Step 1 adds two delay fields. Each step bumps the
 * local version, so a file at version 0 passes through both steps in one call. Every addition is
 * guarded by hasField, so fields that already exist are left alone.
 */
package jp.co.dalratix.emi.rec_n_share.Model

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class RealmMigrator: RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema
        // Step through each schema version in turn
        var version = oldVersion
        // Add fields of RecordModel and AppModel
        if (version == 0.toLong()) {
            // schema.get returns null when the class is absent, and let then skips the step.
            schema.get("RecordModel")?.let { recordSchema ->
                if (recordSchema.hasField("mTrackCount") == false) {
                    recordSchema.addField("mTrackCount", Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED).transform { dynamicObject ->
                        val music = dynamicObject.getString("mMusicFileURL")
                        // Existing rows whose music URL equals kNoBackingSong get the SINGLE track
                        // count; all other rows get TWO.
                        val trackMode = if (music == kNoBackingSong) ModelManager.TrackMode.SINGLE.trackCount else ModelManager.TrackMode.TWO.trackCount
                        dynamicObject.set("mTrackCount", trackMode)
                    }
                }
            }
            schema.get("AppModel")?.let {
                if (it.hasField("mVideoHeightRear")  != true ) {
                    // Required int fields added this way start at 0 on existing rows.
                    it.addField("mVideoHeightRear", Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                }
                if (it.hasField("mVideoWidthRear")  != true ) {
                    it.addField("mVideoWidthRear", Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                }
                if (it.hasField("mVideoHeightFront")  != true ) {
                    it.addField("mVideoHeightFront", Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                }
                if (it.hasField("mVideoWidthFront")  != true ) {
                    it.addField("mVideoWidthFront", Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                }
            }
            // Moves to version 1 so the next block runs in the same call.
            version++
        }
        if (version == 1.toLong()) {
            val targetFields = arrayOf("mAudioDelay", "mMusicDelay")
            schema.get("RecordModel")?.let { recordSchema ->
                targetFields.forEach { f ->
                    if (recordSchema.hasField(f) == false) {
                        // Only missing fields are added; existing rows get 0.
                        recordSchema.addField(f, Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
                    }
                }
            }
        }
    }
    companion object {
        /**
         * This is one past the last migration step, since step 1 upgrades to 2.
         */
        val latestSchemaVersion: Long
            get() = 2
    }
}
