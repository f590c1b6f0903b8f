/*
 * Builds a ScalaFX scene whose content is loaded from select.fxml, passing the main stage and two
 * services to the FXML controller.
 */
package eu.tellavia.tag.ui

import eu.tellavia.tag.service.{FileSystemService, SettingsStorageService}
import scala.reflect.runtime.universe._
import scalafx.scene.Scene
import scalafxml.core.{DependenciesByType, FXMLView}

class SelectScene(mainStage: MainStage,
                  fs: FileSystemService,
                  settingsStorageService: SettingsStorageService) extends Scene {
  /**
   * The resource is resolved next to this class, and each dependency is matched by its static
   * type.
   */
  val view = FXMLView(getClass.getResource("select.fxml"),
                      new DependenciesByType(
                        Map(
                          typeOf[MainStage] -> mainStage,
                          typeOf[FileSystemService] -> fs,
                          typeOf[SettingsStorageService] -> settingsStorageService
                        )))

  // Runs after the view is loaded, so the scene root is never empty.
  root() = view
}
