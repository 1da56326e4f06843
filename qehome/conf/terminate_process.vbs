' Ends the browser processes on a Windows client after a crash during a regression.
' cscript terminate_process.vbs <host> <browser>
' cscript terminate_process.vbs <host> <user> <password> <browser>
Set args = WScript.Arguments
host = args(0)
browser = args(args.Count - 1)
Set locator = CreateObject("WbemScripting.SWbemLocator")
If args.Count = 4 Then
    Set service = locator.ConnectServer(host, "root\cimv2", args(1), args(2))
Else
    Set service = locator.ConnectServer(host, "root\cimv2")
End If
Select Case LCase(browser)
    Case "ie" image = "iexplore.exe"
    Case "mozilla" image = "mozilla.exe"
    Case Else image = "firefox.exe"
End Select
For Each process In service.ExecQuery("SELECT * FROM Win32_Process WHERE Name = '" & image & "'")
    process.Terminate()
    WScript.Echo "Terminated" & vbTab & process.ProcessId
Next
