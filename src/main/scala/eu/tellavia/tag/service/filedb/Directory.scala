package eu.tellavia.tag.service.filedb

import java.nio.file._

/**
  * Representation of a directory and its relative directory path to root.
  *
  * @param path the directory path.
  * @param directoryTags tags directly attached to the directory
  */
case class Directory(path: Path, parentDirectory: Option[Directory], directoryTags: Set[DirectoryTag]) {
  /**
   * Path.getFileName returns null for a path with no name elements, which would throw here.
   */
  lazy val name: String = path.getFileName.toString

  /**
   * For example, "b" with parent "a" gives Seq("a", "b").
   */
  lazy val relativePath: Seq[String] = parentDirectory match {
    case Some(parentDir) => parentDir.relativePath :+ name
    case None => Seq(name)
  }

  lazy val parentDirectoryTags: Set[Tag] = parentDirectory.fold(Set.empty[Tag])(_.tags)

  /**
   * This recurses through all ancestors, so every ancestor's tags are included.
   */
  lazy val tags: Set[Tag] = parentDirectoryTags ++ directoryTags.map(_.tag)
}

object Directory {
  /**
   * Compares path segments in turn, so a parent sorts directly before its children.
   */
  implicit val dirOrdering: Ordering[Directory] = Ordering.by[Directory, Iterable[String]](
    _.relativePath)
}
