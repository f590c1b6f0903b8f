package eu.tellavia.tag.service.filedb

import java.nio.file._

/**
 * Representation of a symbolic link file
 *
 * @param dir the symbolic link path with tag
 * @param file the referenced file
 */
case class SymLinkFile(dir: TagSymlinkDirectory, file: TaggedFile) {
  /**
   * The name lists all of the file's tags, so it is identical in every tag directory.
   */
  lazy val symLinkFile: Path = dir.symLinkDir.resolve(file.taggedName)
}

/**
 * Representation of a symbolic links' directory
 * @param base directory in which to create the sub directories for every tag
 * @param tag tag for the symbolic link file
 */
case class TagSymlinkDirectory(base: Path, tag: Tag) {
  /**
   * There is one subdirectory per tag, named after the tag.
   */
  lazy val symLinkDir: Path = base.resolve(tag.name)
}
