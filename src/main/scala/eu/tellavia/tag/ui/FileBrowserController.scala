/*
 * Drives a JavaFX screen for browsing files by tag. Bindings derived from the main stage's app
 * state feed the header labels, a tag list with per-tag file counts, and a table of the files
 * under the selected tag. A new app state re-evaluates every binding, while picking a tag
 * re-evaluates only the table. Double-clicking a row hands the file to the operating system's
 * default program, except for files of type OtherFile.
 */
package eu.tellavia.tag.ui

import eu.tellavia.tag.service.filedb.{OtherFile, Tag, TaggedFile}
import javafx.fxml.FXML
import org.slf4j.LoggerFactory

import scala.util.{Try, Failure, Success}
import scalafx.beans.binding.{StringBinding, Bindings}
import scalafx.beans.property.{ReadOnlyObjectProperty, StringProperty}
import scalafx.collections.ObservableBuffer
import scalafx.scene.control.{Button, Label, ListView, TableColumn, TableView}
import scalafx.scene.input.MouseEvent
import scalafxml.core.macros.sfxml

@sfxml
class FileBrowserController(
  mainStage: MainStage,
  @FXML btnQuit: Button,
  @FXML lblBasePath: Label,
  @FXML lblSettingsIgnored: Label,
  @FXML lblSettingsCap: Label,
  @FXML lblSettingsCase: Label,
  @FXML lstTags: ListView[FileBrowserViewModels.TagWithCount],
  @FXML tblTagFiles: TableView[TaggedFile],
  @FXML tblTagsColFile: TableColumn[TaggedFile, String],
  @FXML tblTagsColTags: TableColumn[TaggedFile, String]) {

  private val logger = LoggerFactory.getLogger(classOf[FileBrowserController])

  import scalafx.Includes._

  import FileBrowserViewModels._

  val appState = mainStage.appState
  /**
   * Both bindings re-evaluate whenever appState changes, so the labels and lists built on them
   * follow a swapped state without manual refresh.
   */
  val settings = Bindings.createObjectBinding(() => appState().settings, appState)
  val db = Bindings.createObjectBinding(() => appState().db, appState)

  lblBasePath.text <== Bindings.createStringBinding(() => db().rootPath.toString, db)
  lblSettingsCap.text <== Bindings.createStringBinding(() => s"Capitalize: ${if(settings().normalizeToCapital) "On" else "Off"}", settings)
  lblSettingsIgnored.text <== Bindings.createStringBinding(() => s"Ignored Tags: ${settings().tagsToIgnore.size}", settings)
  lblSettingsCase.text <== Bindings.createStringBinding(() => s"Special Case: ${settings().capitalization.size}", settings)

  /**
   * Pairs each distinct tag with its file count, and a tag missing from filesByTag counts 0; a tag
   * "Jazz" with three files is shown as "Jazz (3)".
   */
  val listItems = Bindings.createObjectBinding(
    () => ObservableBuffer(db().distinctTagList.map(t => TagWithCount(t.name, db().filesByTag.getOrElse(Tag(t.name), Seq.empty).size))).delegate,
    db)
  lstTags.items.bind(listItems)

  /**
   * Wraps the list's selected-item property so it can serve as a binding dependency; its value is
   * null while nothing is selected.
   */
  val selectedTag = new ReadOnlyObjectProperty(lstTags.selectionModel().selectedItemProperty)

  /**
   * A null selection becomes an empty name, so the table looks up Tag("") and shows no rows when
   * that key is absent.
   */
  val selectedTagName: StringBinding = Bindings.createStringBinding(() => Option(selectedTag()).map(_.tag).getOrElse(""), selectedTag)
  val taggedFiles = Bindings.createObjectBinding(
    () => ObservableBuffer(db().filesByTag.getOrElse(Tag(selectedTagName()), Seq.empty)).delegate,
    db,
    selectedTagName
  )
  tblTagFiles.items.bind(taggedFiles)
  tblTagsColFile.cellValueFactory = { x => StringProperty(x.value.clearName)}
  // Tags are ordered by Tag.tagOrdering and joined with ", ".
  tblTagsColTags.cellValueFactory = { x => StringProperty(x.value.tags.toSeq.sorted(Tag.tagOrdering).map(_.name).mkString(", "))}

  def onQuit() {
    mainStage.close()
  }

  def onFileDoubleClick(event: MouseEvent): Unit = {
    // Acts only when the click count is exactly 2, so single and triple clicks do nothing.
    if (event.clickCount == 2) {
      Option(tblTagFiles.selectionModel().getSelectedItem) match {
        case Some(taggedFile) if taggedFile.fileType != OtherFile =>
          logger.info(s"Opening file ${taggedFile.path}")
          exec(taggedFile)
        case Some(_) =>
          // files of an unknown type are not opened
        case None =>
          logger.debug("No file selected for clicking")
      }
    }
  }

  // Opens the file with the platform's default application
  def exec(taggedFile: TaggedFile): Unit = {
    import sys.process._
    // The call to ! blocks until the launcher exits and its exit code is ignored; only exceptions
    // raised while starting it reach the Failure branch.
    Try {
      if (isWindows) {
        Process("rundll32" :: "url.dll,FileProtocolHandler" :: taggedFile.path.toString :: Nil).!
      }
      else {
        Process("xdg-open" :: taggedFile.path.toString :: Nil).!
      }
    } match {
      case Success(_) =>
      case Failure(e) => logger.error(s"Error opening file ${taggedFile.path}", e)
    }
  }

  /**
   * Case-insensitive substring match on os.name, and every other system falls back to xdg-open.
   */
  private def isWindows: Boolean = System.getProperty("os.name").toLowerCase.indexOf("win") >= 0
}

object FileBrowserViewModels {
  case class TagWithCount(tag: String, count: Int) {
    /**
     * The default ListView cell shows this text.
     */
    override def toString: String = s"$tag ($count)"
  }
}
