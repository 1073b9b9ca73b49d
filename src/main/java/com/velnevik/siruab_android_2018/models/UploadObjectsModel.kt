/*
 * Holds a flat, immutable record of metadata values, with every property kept as a string except
 * the numeric generation, metageneration and size.
 */
package com.velnevik.siruab_android_2018.models

/**
 * Every property is non-null and has no default, so each constructor call must supply all of them;
 * being a data class, it compares and copies by these values.
 */
data class UploadObjectsModel(
    val acl: String,
    val bucket: String,
    val cacheControl: String,
    val componentCount: String,
    val contentDisposition: String,
    val contentEncoding: String,
    val contentLanguage: String,
    val contentType: String,
    val crc32c: String,
    val customerEncryption: String,
    val etag: String,
    val eventBasedHold: String,
    val generation: Long,
    val id: String,
    val kind: String,
    val kmsKeyName: String,
    val md5Hash: String,
    val mediaLink: String,
    val metadata: String,
    val metageneration: Int,
    val name: String,
    val owner: String,
    val retentionExpirationTime: String,
    val selfLink: String,
    val size: Int,
    val storageClass: String,
    val temporaryHold: String,
    val timeCreated: String,
    val timeDeleted: String,
    val timeStorageClassUpdated: String,
    val updated: String
)
