package eu.tellavia.tag.service.filedb

import java.nio.file._

/**
  * Representation of a file.
  * @param name the filename.
  * @param baseName the filename without extension.
  * @param extension the file extension without the dot.
  * @param fileType the type of the file.
  * @param path the absolute path. Can be used to find the file
  * @param directory the corresponding directory.
  * @param fileTags tags directly attached to the file
  */
case class TaggedFile(name: String, baseName: String, extension: String, fileType: FileType, path: Path, directory: Option[Directory], fileTags: Set[FileTag]) {
  /**
    * All tags corresponding to this file including all tags by underlying directories as well as specific tags directly attached to the file.
    */
  lazy val tags: Set[Tag] = directory.fold(Set.empty[Tag])(_.tags) ++ fileTags.map(_.tag)

  /**
    * Creates the corresponding tagged filename with base name, sorted tag list in brackets and extension.
    */
  lazy val taggedName: String = baseName + tags.toSeq.sorted.map(tag => s" [${tag.name}]").mkString + dotExtension

  /**
    * Creates the filename without tags.
    */
  lazy val clearName: String = baseName + dotExtension

  /** The extension with its dot, or nothing for a file without extension. */
  private lazy val dotExtension: String = if (extension.isEmpty) "" else s".$extension"

  /**
   * Create the corresponding symbolic link files
   * @param base directory in which to create the sub directories for every tag
   * @return symbolic link files for this file with each tag
   */
  def symLinkFiles(base: Path): Seq[SymLinkFile] = tags.toSeq
    .map(tag => TagSymlinkDirectory(base, tag))
    .map(dir => SymLinkFile(dir, this))
}

object TaggedFile {
  /**
   * Tuples compare left to right, and false sorts before true, so root files come first. For
   * example, "b.jpg" with no directory sorts before "a/a.jpg".
   */
  implicit val taggedFileOrdering: Ordering[TaggedFile] = Ordering.by(tf => {
    val order1HasDir = tf.directory.isDefined // Files without directory go first
    // This placeholder is only reached when both sides lack a directory, so it never meets a real
    // one and always compares equal.
    val order2DirPaths = tf.directory.getOrElse(Directory(Paths.get(""), None, Set.empty)) // Order by directory of file
    val order3Filename = tf.name // Order by filename
    (order1HasDir, order2DirPaths, order3Filename)
  })
}
