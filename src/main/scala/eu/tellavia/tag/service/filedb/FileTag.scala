/*
 * Wraps a Tag attached directly to a file, or to a directory with its dotFile path.
 */
package eu.tellavia.tag.service.filedb

import java.nio.file._

case class FileTag(tag: Tag)

case class DirectoryTag(tag: Tag, dotFile: Path)
