/*
 * Sealed, so matches cover exactly three kinds: image, video, other.
 */
package eu.tellavia.tag.service.filedb

sealed trait FileType

case object ImageFile extends FileType

case object VideoFile extends FileType

case object OtherFile extends FileType
