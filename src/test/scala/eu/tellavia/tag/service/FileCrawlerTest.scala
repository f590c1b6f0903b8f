/*
 * Checks that scanning a temporary sample folder with the settings read from its own .tagsettings
 * gives the expected tags, files, directories and per-file data. scan reads the settings first and
 * hands them implicitly to the crawler, so they have to be loaded before the crawler is built.
 * Each call to sampleFolder builds a fresh temp tree, so the tests share no files. The remaining
 * tests cover fallback to defaults, tag extraction without capitalization, mapping extensions to
 * file types, and tagged names with their symlink paths.
 */
package eu.tellavia.tag.service

import java.nio.file.{Files, Path}

import eu.tellavia.tag.service.filedb._
import org.junit.Assert._
import org.junit.Test

class FileCrawlerTest {
  import FileCrawlerTest._

  private val fs = new FileSystemService
  private val storage = new SettingsStorageService(fs)

  // What SelectController.onSelectClick does once a folder is chosen
  private def scan(base: Path): FileCollection = {
    implicit val settings: TagSettings = storage.readSettings(base)
    new FileCrawler(fs).scanDirectory(base)
  }

  @Test def scansChosenFolderWithItsSettings(): Unit = {
    val base = sampleFolder()
    val db = scan(base)
    def file(name: String) = db.files.find(_.name == name).get

    assertEquals(Seq("Beach", "Sea", "Sun", "TODO", "Trip"), db.distinctTagList.map(_.name))
    // The dot-file and everything under .thumbs are missing, and .tag files are not listed as
    // files.
    assertEquals(Seq("root [misc].png", "sunset [sun].jpg", "waves [SUN] [sea].MP4", "notes [todo].txt"), db.files.map(_.name))
    assertEquals(Seq(Seq("holiday"), Seq("holiday", "beach"), Seq("work")), db.directories.map(_.relativePath))
    assertEquals(Seq("sunset [sun].jpg", "waves [SUN] [sea].MP4"), db.filesByTag(Tag("Sun")).map(_.name))
    // Trip reaches both sunset and waves, so a folder's tag file also covers its nested folders.
    assertEquals(2, db.filesByTag(Tag("Trip")).size)

    val waves = file("waves [SUN] [sea].MP4")
    assertEquals(("waves", "MP4", VideoFile), (waves.baseName, waves.extension, waves.fileType))
    assertEquals(Set("Beach", "Sea", "Sun", "Trip"), waves.tags.map(_.name))
    val root = file("root [misc].png")
    // root sits directly in the base folder, so directory is None. Its only tag is ignored, which
    // leaves the tag set empty while "[misc]" stays in the base name.
    assertEquals(("root [misc]", ImageFile, None, Set.empty[Tag]), (root.baseName, root.fileType, root.directory, root.tags))
    assertEquals(OtherFile, file("notes [todo].txt").fileType)
  }

  @Test def missingOrBrokenSettingsGiveDefaults(): Unit = {
    val base = Files.createTempDirectory("tags")
    assertEquals(TagSettings.default, storage.readSettings(base))
    // Covers two failures: text that is not JSON, and JSON whose field has the wrong type.
    for (broken <- Seq("{not json", """{"tagsToIgnore": 3}""")) {
      Files.write(base.resolve(".tagsettings"), broken.getBytes)
      assertEquals(TagSettings.default, storage.readSettings(base))
    }
    Files.createFile(base.resolve("a [beach].jpg"))
    assertEquals(Seq("Beach"), scan(base).distinctTagList.map(_.name))
  }

  @Test def tagNamesKeepTheirSpellingWithoutCapitalize(): Unit = {
    val crawler = new FileCrawler(fs)(TagSettings(Set("Misc"), normalizeToCapital = false, Set.empty))
    // With capitalizing off, "beach" and "bEach" stay two tags. The ignored "[misc]" stays in the
    // returned name, and the leading tag is cut from it.
    assertEquals(("sunset [misc]", Set(Tag("beach"), Tag("bEach"))), crawler.extractTagNames("[beach] sunset [misc] [bEach]"))
  }

  @Test def fileTypeDecidesWhatOpens(): Unit = {
    val crawler = new FileCrawler(fs)(TagSettings.default)
    // Matching ignores case, and an empty extension counts as an image.
    assertEquals(Seq(VideoFile, VideoFile, ImageFile, ImageFile, ImageFile, OtherFile),
                 Seq("mkv", "WebM", "jpg", "JPEG", "", "txt").map(crawler.getFileType))
  }

  @Test def taggedNameAndSymLinksListTagNames(): Unit = {
    val waves = scan(sampleFolder()).files.find(_.baseName == "waves").get
    // Inherited tags are included, in sorted order.
    assertEquals("waves [Beach] [Sea] [Sun] [Trip].MP4", waves.taggedName)
    val links = Files.createTempDirectory("links")
    // Expects one link per tag, at links/<Tag>/<taggedName>.
    assertEquals(Set("Beach", "Sea", "Sun", "Trip").map(t => links.resolve(t).resolve(waves.taggedName)),
                 waves.symLinkFiles(links).map(_.symLinkFile).toSet)
  }
}

object FileCrawlerTest {
  /** A folder to browse: nested folders, tagged names, tag files, a dot-file, a hidden folder and a .tagsettings. */
  def sampleFolder(): Path = {
    val base = Files.createTempDirectory("tags")
    def put(name: String, text: String = ""): Unit = {
      val path = base.resolve(name)
      Files.createDirectories(path.getParent)
      Files.write(path, text.getBytes)
    }
    put(".tagsettings", """{"tagsToIgnore": ["misc"], "normalizeToCapital": true, "capitalization": ["TODO"]}""")
    put(".hidden [secret].jpg")
    put(".thumbs/sunset [old].jpg")
    put("root [misc].png")
    put("holiday/.[trip].tag")
    put("holiday/.[misc].tag")
    put("holiday/sunset [sun].jpg")
    put("holiday/beach/.[beach].tag")
    put("holiday/beach/waves [SUN] [sea].MP4")
    put("work/notes [todo].txt")
    base
  }
}
