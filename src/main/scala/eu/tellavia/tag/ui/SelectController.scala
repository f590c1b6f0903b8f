/*
 * Lets the user pick a base directory, reads its settings and scans its files, then hands a
 * successful scan to the main stage's browser scene.
 */
package eu.tellavia.tag.ui

import eu.tellavia.tag.service.{FileCrawler, FileSystemService, SettingsStorageService}

import scala.util.{Failure, Success, Try}
import scalafx.Includes._
import scalafx.scene.control.{Alert, Button}
import scalafx.scene.control.Alert.AlertType
import scalafxml.core.macros.sfxml
import scalafx.stage.DirectoryChooser

@sfxml
class SelectController (mainStage: MainStage,
                        fs: FileSystemService,
                        settingsStorageService: SettingsStorageService,
                        selectButton: Button) {

  def onSelectClick(): Unit = {

    // Open chooser

    val chooser = new DirectoryChooser() {
      title = "Select Base Directory"
    }

    // showDialog returns null when the dialog is cancelled, and Option turns that into doing
    // nothing.
    Option(chooser.showDialog(mainStage))
            .foreach { selectedFile =>

      // Disable button
      selectButton.disable() = true

      val baseDir = selectedFile.toPath
      // Declared implicit so that enterBrowserScene receives these settings.
      implicit val settings = settingsStorageService.readSettings(baseDir)

      // Only the scan is wrapped in Try; a failure is printed and shown in a blocking error alert,
      // the scene stays as it is, and the button is enabled again afterwards.
      Try(new FileCrawler(fs).scanDirectory(baseDir)) match {
        case Success(fileDb) => mainStage.enterBrowserScene(fileDb)
        case Failure(e)      => e.printStackTrace()
                                new Alert(AlertType.Error, "Error loading the directory").showAndWait()
      }

      // Enable button
      selectButton.disable() = false

    }

  }

}
