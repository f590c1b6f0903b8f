/*
 * Builds a FileCollection of tagged files and directories from everything found under a base
 * directory. scanDirectory first folds the scanned paths into a ScannedFileRepo, using the
 * extractor objects to tell directory tag files from tagged files. The tag settings decide which
 * tag names are ignored and how the rest are normalized. It then creates a Directory for each
 * tagged file's parent and for the ancestors below the base directory, attaching the directory
 * tags grouped by folder. Finally it turns each proto file into a TaggedFile linked to its
 * directory and returns both lists sorted.
 */
package eu.tellavia.tag.service

import java.nio.file.Path

import eu.tellavia.tag.service.filedb._
import org.apache.commons.io.FilenameUtils
import org.slf4j.LoggerFactory

import scala.collection.JavaConverters._
import scala.util.matching.Regex

class FileCrawler(fs: FileSystemService)(implicit tagSettings: TagSettings) {
  private val logger = LoggerFactory.getLogger(getClass)

  val tagNamePattern: String = "([a-zA-Z0-9_-]+)"
  /**
   * Matches one bracketed tag with its surrounding whitespace, for example " [beach] " in "Holiday
   * [beach]".
   */
  val tagRegex: Regex = s"""\\s*\\[$tagNamePattern\\]\\s*""".r

  def scanDirectory(baseDir: Path): FileCollection = {
    logger.info(s"Scanning directory $baseDir ...")

    val scannedFilePaths = fs.scanBaseDirectory(baseDir)

    logger.debug(s"Found ${scannedFilePaths.length} files")

    // Case order matters: tag files start with "." and must be caught before DotFile, which also
    // skips every file below a hidden directory of the base directory.
    // ProtoTaggedFile always matches, so it has to stay last; any case after it would never run.
    val scannedFileRepo = scannedFilePaths.foldLeft(ScannedFileRepo.empty) {
      case (repo, path @ DirectoryTagFile(tagFile)) =>
        logger.trace(s"Scanning tag file $path for tag ${tagFile.tag}")
        repo + tagFile
      // relativize gives the path's elements below baseDir, and exists checks each of them, so a
      // hidden file or any hidden parent folder skips the path.
      case (repo, path) if baseDir.relativize(path).asScala.exists(DotFile.unapply) =>
        logger.trace(s"Skipping dot-file $path")
        repo
      case (repo, ProtoTaggedFile(taggedFile)) =>
        logger.trace(s"Scanning $taggedFile")
        repo + taggedFile
    }

    // A tag file is keyed by the folder that contains it, so ".[x].tag" in /a/b tags /a/b. Folders
    // with no tagged file beneath them never become a Directory, so their tags are not used.
    val dirTagsByPath = scannedFileRepo.dirTags
      .groupBy(_.dotFile.getParent())
      .mapValues(_.toSet)
    if (logger.isTraceEnabled()) {
      val dirTagsText = dirTagsByPath
        .map {
          case (path, tags) =>
            s"\n - $path: ${tags.mkString(", ")}"
        }
        .mkString
      logger.trace(s"Found directory tags: ${scannedFileRepo.dirTags.length}$dirTagsText")
    }

    // Adds the directory and all its missing ancestors below the base directory
    def insertDirRec(repo: DirectoryRepo, dir: Path): DirectoryRepo = {
      logger.trace(s"Scan for directory $dir")
      if (baseDir == dir) {
        logger.trace("Insert loop stopped, because base dir is reached")
        return repo
      }
      if (repo.dirs.contains(dir)) {
        logger.trace("Insert loop stopped, because path already existing")
        return repo
      }

      val parentPath = dir.getParent
      // The parent is inserted first so that its Directory exists to be linked. For a direct child
      // of baseDir the call stops at once and parentDirOpt is None.
      val repoWithParent = insertDirRec(repo, parentPath)
      val parentDirOpt = repoWithParent.dirs.get(parentPath)

      val directory = Directory(dir, parentDirOpt, dirTagsByPath.getOrElse(dir, Set.empty))
      logger.trace(s"Provided directory $directory")

      repoWithParent + directory
    }

    val dirRepo =
      scannedFileRepo.taggedFiles.foldLeft(DirectoryRepo.empty) {
        case (repo, protoFile) =>
          val dir = protoFile.path.getParent
          logger.trace(s"Provide base directory $dir")

          // A file lying directly in baseDir hits the base-dir stop, so dirOpt is None for it.
          val repoWithDir = insertDirRec(repo, dir)
          val dirOpt = repoWithDir.dirs.get(dir)

          if (logger.isDebugEnabled()) {
            logger.debug(s"Scanned file ${protoFile.toTaggedFile(dirOpt)}")
          }

          repoWithDir + protoFile.toTaggedFile(dirOpt)
      }

    FileCollection(
      baseDir,
      dirRepo.dirs.values.toVector.sorted(Directory.dirOrdering),
      dirRepo.taggedFiles.sorted(TaggedFile.taggedFileOrdering))
  }

  /**
   * The extension is lower-cased before lookup, and an empty extension counts as an image.
   */
  def getFileType(extension: String): FileType =
    extension.toLowerCase match {
      case ext if Seq("avi", "mpg", "mp4", "mkv", "webm").contains(ext) =>
        VideoFile
      case ext if Seq("jpg", "jpeg", "png", "bmp", "gif", "").contains(ext) =>
        ImageFile
      case _ => OtherFile
    }

  def extractTagNames(rawBaseName: String): (String, Set[Tag]) = {
    // The replacement function runs once per match and collects tags into this var as a side
    // effect.
    var tags = Set.empty[Tag]
    val baseName = tagRegex.replaceAllIn(rawBaseName, regexMatch => {
      val tagName = regexMatch.group(1)
      // Ignored tags keep their matched text in the base name; others are removed. For example,
      // "Holiday [beach]" gives ("Holiday", {beach}).
      if (tagSettings.ignored(tagName)) {
        regexMatch.matched
      } else {
        tags += Tag(tagSettings.normalizedName(tagName))
        ""
      }
    })
    (baseName.trim(), tags)
  }

  object DirectoryTagFile {
    val TagFileRegex: Regex = s"""^\\.\\[$tagNamePattern\\]\\.tag""".r

    def unapply(path: Path): Option[DirectoryTag] =
      path.getFileName.toString match {
        // An ignored tag name gives None, so the path falls through to the DotFile case and is
        // skipped because it starts with ".".
        case TagFileRegex(tagName) if !tagSettings.ignored(tagName) =>
          Some(DirectoryTag(Tag(tagSettings.normalizedName(tagName)), path))
        case _ => None
      }
  }

  object DotFile {
    def unapply(path: Path): Boolean = path.getFileName.toString.startsWith(".")
  }

  case class ProtoTaggedFile(name: String,
                             baseName: String,
                             extension: String,
                             fileType: FileType,
                             path: Path,
                             fileTags: Set[FileTag]) {
    def toTaggedFile(directory: Option[Directory]): TaggedFile =
      TaggedFile(name, baseName, extension, fileType, path, directory, fileTags)

    override def toString: String = {
      val tagsText = fileTags.map(_.tag.name).mkString(", ")
      s"Tagged File (baseName = '$baseName', extension = '$extension', type = $fileType, tags = $tagsText) @ $path"
    }
  }
  object ProtoTaggedFile {

    /**
     * Returns Some for every path, which is why it must be the last case. For "a [x].jpg" the raw
     * base name is "a [x]" and the extension is "jpg".
     */
    def unapply(path: Path): Option[ProtoTaggedFile] = {
      val name = path.getFileName.toString
      val rawBaseName = FilenameUtils.getBaseName(name)
      val extension = FilenameUtils.getExtension(name)
      val fileType = getFileType(extension)
      val (baseName, tags) = extractTagNames(rawBaseName)
      Some(ProtoTaggedFile(name, baseName, extension, fileType, path, tags.map(FileTag(_))))
    }
  }

  /**
   * Both lists keep scan order; the overloaded + picks the list by argument type.
   */
  case class ScannedFileRepo(taggedFiles: Seq[ProtoTaggedFile], dirTags: Seq[DirectoryTag]) {
    def +(taggedFile: ProtoTaggedFile): ScannedFileRepo =
      copy(taggedFiles = taggedFiles :+ taggedFile)
    def +(dirTag: DirectoryTag): ScannedFileRepo =
      copy(dirTags = dirTags :+ dirTag)
  }
  object ScannedFileRepo {
    def empty: ScannedFileRepo = ScannedFileRepo(Seq.empty, Seq.empty)
  }

  /**
   * Directories are keyed by path, so the contains and get lookups in insertDirRec find earlier
   * inserts. Adding the same path again replaces the entry.
   */
  case class DirectoryRepo(dirs: Map[Path, Directory], taggedFiles: Seq[TaggedFile]) {
    def +(dir: Directory): DirectoryRepo = copy(dirs = dirs + (dir.path -> dir))
    def +(taggedFile: TaggedFile): DirectoryRepo =
      copy(taggedFiles = taggedFiles :+ taggedFile)
  }
  object DirectoryRepo {
    def empty: DirectoryRepo = DirectoryRepo(Map.empty, Seq.empty)
  }
}
