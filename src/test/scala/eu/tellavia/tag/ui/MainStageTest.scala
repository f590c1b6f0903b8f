/*
 * Drives MainStage on the JavaFX thread. The test scans the sample folder, enters the browser
 * scene, checks the labels and the tag counts, selects a tag to check the file table, and then
 * returns to the select scene. onFx starts the toolkit once and blocks until the body finishes, so
 * a failing assertion inside it fails the test.
 */
package eu.tellavia.tag.ui

import java.util.concurrent.{FutureTask, TimeUnit}

import eu.tellavia.tag.service._
import eu.tellavia.tag.service.filedb.TaggedFile
import javafx.application.Platform
import javafx.scene.control.{Label, ListView, TableColumn, TableView}
import org.junit.Assert._
import org.junit.Test
import scalafx.application.JFXApp
import scalafx.stage.Stage

import scala.collection.JavaConverters._

class MainStageTest {
  import MainStageTest._

  @Test def browserShowsTheScannedFolderAndReturnsToSelect(): Unit = onFx {
    val base = FileCrawlerTest.sampleFolder()
    val fs = new FileSystemService
    val storage = new SettingsStorageService(fs)
    JFXApp.Stage = new Stage() // the primary stage that JFXApp hands to TagApp
    val stage = new MainStage(fs, storage)
    implicit val settings: TagSettings = storage.readSettings(base)
    stage.enterBrowserScene(new FileCrawler(fs).scanDirectory(base))

    val root = stage.scene().getRoot
    val labels = Seq("#lblBasePath", "#lblSettingsIgnored", "#lblSettingsCap", "#lblSettingsCase")
    assertEquals(Seq(base.toString, "Ignored Tags: 1", "Capitalize: On", "Special Case: 1"),
                 labels.map(root.lookup(_).asInstanceOf[Label].getText))
    val tags = root.lookup("#lstTags").asInstanceOf[ListView[FileBrowserViewModels.TagWithCount]]
    assertEquals(Seq("Beach (1)", "Sea (1)", "Sun (2)", "TODO (1)", "Trip (2)"), tags.getItems.asScala.map(_.toString))

    // Index 2 is Sun in the sorted list, so the table should show its two files.
    tags.getSelectionModel.select(2)
    val table = root.lookup("#tblTagFiles").asInstanceOf[TableView[TaggedFile]]
    def column(i: Int) = table.getColumns.get(i).asInstanceOf[TableColumn[TaggedFile, String]]
    // Column 0 shows the name without tags, and column 1 shows the file's tags joined with commas.
    assertEquals(Seq("sunset.jpg" -> "Sun, Trip", "waves.MP4" -> "Beach, Sea, Sun, Trip"),
                 table.getItems.asScala.indices.map(i => column(0).getCellData(i) -> column(1).getCellData(i)))

    stage.returnToSelect()
    assertNotNull(stage.scene().getRoot.lookup("#selectButton"))
  }
}

object MainStageTest {
  /**
   * Platform.startup throws if the toolkit is already running, so the lazy val limits it to one
   * call per JVM.
   */
  private lazy val toolkit: Unit = Platform.startup(() => ())

  def onFx(body: => Unit): Unit = {
    toolkit
    val task = new FutureTask[Unit](() => body)
    Platform.runLater(task)
    // Waits at most 60 seconds. An exception thrown in body comes back out of get and fails the
    // test.
    task.get(60, TimeUnit.SECONDS)
  }
}
