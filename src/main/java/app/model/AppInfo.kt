package app.model

// A recommended app: its name and the package its store page is found by
class AppInfo(val name: String, val packageName: String)
