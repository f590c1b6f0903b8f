package eu.tellavia.tag.service.filedb

import java.nio.file._

/**
  * A FileCollection is the representation of all directories and files in the root directory.
  * All technical files and directories should already be ignored in here.
  *
  * A FileCollection is the 'database' that will be used to build the view.
  *
  * @param rootPath the root directory.
  * @param directories all directories ordered by directory path.
  * @param files all files ordered by filename.
  */
case class FileCollection(rootPath: Path, directories: Seq[Directory], files: Seq[TaggedFile]) {
  /**
   * Includes tags inherited from directories, so a tag set only on a directory with no files under
   * it is absent.
   */
  lazy val distinctTags: Set[Tag] = files.flatMap(_.tags).toSet
  lazy val distinctTagList: Seq[Tag] = distinctTags.toSeq.sorted
  /**
   * Files with no directory are grouped under the None key.
   */
  lazy val filesByDirectory: Map[Option[Directory], Seq[TaggedFile]] = files.groupBy(_.directory)

  /**
    * Contains all files mapped by their tags.
    * The files are ordered by filename within every tag.
    */
  lazy val filesByTag: Map[Tag, Seq[TaggedFile]] = {
    // A file with n tags lands in n groups, and an untagged file in none.
    files.flatMap{f =>
      f.tags.map((_, f))
    }.groupBy(_._1)
      .mapValues{ v =>
        v.map(_._2)
          .sortBy(_.name)
      }
  }
}

object FileCollection {
  /**
   * Rooted at an empty relative path.
   */
  def empty = FileCollection(Paths.get(""), Seq.empty[Directory], Seq.empty[TaggedFile])
}
